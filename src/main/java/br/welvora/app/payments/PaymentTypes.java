/*
 * Maps payment-type keys to display names and icons, and supplies the fixed list of selectable
 * types. Both lookups lowercase the key first, so matching ignores case, and a null key throws
 * from toLowerCase.
 */
package br.welvora.app.payments;

import android.content.Context;

import br.welvora.app.R;

import java.util.ArrayList;

public class PaymentTypes {

    /**
     * Built on the first call and then shared; every caller gets the same list instance, and its
     * order is the order shown in PaymentTypesAdapter.
     */
    private static ArrayList<String> types;

    public static ArrayList<String> getTypes() {
        if (types == null) {
            types = new ArrayList<>();
            types.add("mastercard");
            types.add("american_express");
            types.add("discover");
            types.add("visa");
            types.add("ach");
        }
        return types;
    }

    public static String getDisplayName(Context context, String paymentType) {
        switch (paymentType.toLowerCase()) {
            case "mastercard":
                return context.getString(R.string.mastercard);
            case "american_express":
                return context.getString(R.string.amex);
            case "discover":
                return context.getString(R.string.discover);
            case "visa":
                return context.getString(R.string.visa);
            case "ach":
                return context.getString(R.string.ach_account);
            // Recognised here but not part of getTypes, so it is never offered for selection in
            // the adapter.
            case "stripe_test_bank":
                return context.getString(R.string.stripe_test);
            default:
                // Unknown types fall back to the key itself, e.g. "cash" is shown as "cash".
                return paymentType;
        }
    }

    public static int getDrawable(String paymentType) {
        switch (paymentType.toLowerCase()) {
            case "mastercard":
                return R.drawable.ic_card_mastercard;
            case "american_express":
                return R.drawable.ic_card_amex;
            case "discover":
                return R.drawable.ic_card_discover;
            case "visa":
                return R.drawable.ic_card_visa;
            case "ach":
            // Bank-style types share the account icon; anything unrecognised gets the generic card
            // icon.
            case "stripe_test_bank":
                return R.drawable.ic_card_ach_account;
            default:
                return R.drawable.ic_card_generic;
        }
    }
}
