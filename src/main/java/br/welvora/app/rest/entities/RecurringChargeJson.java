/*
 * Describes a recurring charge with an account, a charge type, a frequency and an amount kept as
 * text, and renders that amount as local currency. Account and charge type are nested Parcelables,
 * so the Parcel constructor and writeToParcel must handle them and the two strings in the same
 * order.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecurringChargeJson implements Parcelable {

    public static final Creator<RecurringChargeJson> CREATOR = new Creator<RecurringChargeJson>() {
        @Override
        public RecurringChargeJson createFromParcel(Parcel in) {
            return new RecurringChargeJson(in);
        }

        @Override
        public RecurringChargeJson[] newArray(int size) {
            return new RecurringChargeJson[size];
        }
    };
    /**
     * amount stays a string; getFormattedAmount parses it only when it is displayed.
     */
    public AccountJson account = null;
    public ChargeTypeJson chargeType = null;
    public String frequency = null;
    public String amount = null;

    public RecurringChargeJson() {
    }

    private RecurringChargeJson(Parcel in) {
        account = in.readParcelable(AccountJson.class.getClassLoader());
        chargeType = in.readParcelable(ChargeTypeJson.class.getClassLoader());
        frequency = in.readString();
        amount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null or blank amount yields an empty string. Otherwise the text is parsed as a double and
     * formatted in the default locale's currency; under Locale.US, "1234.5" becomes "$1,234.50".
     * Non-numeric text throws NumberFormatException.
     */
    @JsonIgnore
    public String getFormattedAmount() {
        String amount = "";
        if (this.amount != null && !this.amount.trim().isEmpty()) {
            Double value = Double.parseDouble(this.amount);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(Locale.getDefault()));
            amount = format.format(value);
        }

        return amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, 0);
        dest.writeParcelable(chargeType, 0);
        dest.writeString(frequency);
        dest.writeString(amount);
    }
}
