/*
 * Turns a billing period given in months into a localized label taken from string resources.
 */
package br.welvora.app.util;

import android.content.Context;

import br.welvora.app.R;

public class PaymentUtils {

    public static String getFriendlyFrequency(int months, Context context) {
        switch (months) {
            case 1:
                return context.getString(R.string.monthly);
            case 3:
                return context.getString(R.string.quarterly);
            case 6:
                return context.getString(R.string.semiannually);
            case 12:
                return context.getString(R.string.annually);
            default:
                // Any other count gets the generic recurring label, including 0, negative values,
                // and periods such as 2 or 24 months.
                return context.getString(R.string.recurring);
        }
    }
}
