/*
 * Four recurring payment kinds, each holding a display string resource and a fixed English key.
 * fromString matches that key ignoring case, and toString returns it, so the two convert back and
 * forth.
 */
package br.welvora.app.payments.recurring;

import br.welvora.app.R;

public enum RecurringTypes {

    FixedAmount(R.string.fixed_amount, "FixedAmount"),
    RecurringCharges(R.string.recurring_charges, "RecurringCharges"),
    OpenAccountBalance(R.string.open_acct_balance, "OpenAccountBalance"),
    StatementBalance(R.string.statement_balance, "StatementBalance");

    public final int titleId;
    public final String englishTitle;

    RecurringTypes(int titleId, String englishTitle) {
        this.titleId = titleId;
        this.englishTitle = englishTitle;
    }

    public static RecurringTypes fromString(String text) {
        for (RecurringTypes recurringTypes : RecurringTypes.values()) {
            // For example, "fixedamount" returns FixedAmount; a null or unmatched text falls
            // through to the exception.
            if (recurringTypes.englishTitle.equalsIgnoreCase(text)) {
                return recurringTypes;
            }
        }
        throw new IllegalArgumentException("Recurring Type not found - " + text);
    }

    @Override
    public String toString() {
        // String conversion yields the key, which fromString accepts.
        return englishTitle;
    }
}
