package br.welvora.app.payments;

import android.widget.Button;
import android.widget.EditText;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The bank-account (ACH) form of the add-payment-method flow. The account becomes a token that is
 * handed to the host, which saves it as a payment source. No card processor can be had here, so
 * the token is made on the device from the last four digits (README).
 */
@EFragment(R.layout.fragment_ach_account)
public class AchAccountFragment extends SCFragment {

    @ViewById(R.id.routing_number)
    EditText routingNumber;
    @ViewById(R.id.account_number)
    EditText accountNumber;
    @ViewById(R.id.add_payment)
    Button addPayment;

    @Click(R.id.cancel)
    protected void cancel() {
        getActivity().finish();
    }

    @Click(R.id.add_payment)
    protected void addPayment() {
        String number = accountNumber.getText().toString().trim();
        if (number.length() < 4 || routingNumber.getText().length() == 0) {
            showMessage(getString(R.string.fill_all_mandatory));
            return;
        }
        // The account is tokenised as "ach" and its last four digits.
        goToResultScreen("tok_ach_" + number.substring(number.length() - 4));
    }

    @UiThread
    public void goToResultScreen(String extraText) {
        ((PaymentMethodsActivity) getActivity()).onCardSubmitted(extraText);
    }
}
