/*
 * Callback through which a payment source row reports that it was checked.
 */
package br.welvora.app.payments;

import android.view.View;

import br.welvora.app.rest.entities.PaymentSourceJson;

public interface OnOptionSelected {

    void onOptionSelected(View view, PaymentSourceJson source, boolean selected);
}
