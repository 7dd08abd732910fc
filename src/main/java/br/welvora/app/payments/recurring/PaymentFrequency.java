package br.welvora.app.payments.recurring;

import android.content.Context;

import br.welvora.app.util.PaymentUtils;

/**
 * How often a fixed-amount autopay charges; value is the interval in months, the number sent as
 * the request's frequency.
 */
public enum PaymentFrequency {

    MONTHLY(1),
    QUARTERLY(3),
    SEMIANNUALLY(6),
    ANNUALLY(12);

    public final int value;

    PaymentFrequency(int value) {
        this.value = value;
    }

    public String getFrequencyText(Context context) {
        return PaymentUtils.getFriendlyFrequency(value, context);
    }
}
