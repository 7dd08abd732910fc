/*
 * Describes a scheduled recurring payment: start and end dates, an integer frequency and amount,
 * and the payment source and type identifiers. It travels between Android components as a Parcel
 * and sorts by end date. writeToParcel and the protected constructor share one field order, and
 * the dates are carried as Serializable.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Date;

public class RecurringPaymentJson implements Parcelable, Comparable<RecurringPaymentJson>{

    public String id;
    public Date startDate;
    public Date endDate;
    public int frequency;
    public int amount;
    public String paymentProcessorSourceId;
    public String recurringType;
    public String sourceType;
    public String paymentProcessorCustomerCloneId;


    protected RecurringPaymentJson(Parcel in) {
        id = in.readString();
        startDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        frequency = in.readInt();
        amount = in.readInt();
        paymentProcessorSourceId = in.readString();
        recurringType = in.readString();
        sourceType = in.readString();
        paymentProcessorCustomerCloneId = in.readString();
    }

    public RecurringPaymentJson() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeInt(frequency);
        dest.writeInt(amount);
        dest.writeString(paymentProcessorSourceId);
        dest.writeString(recurringType);
        dest.writeString(sourceType);
        dest.writeString(paymentProcessorCustomerCloneId);
    }

    /**
     * Two end dates compare chronologically, so the earlier one sorts first. When this instance
     * has no end date the result is 1, and when only the other lacks one it is -1, which places
     * open-ended payments after dated ones.
     */
    @Override
    public int compareTo(@NonNull RecurringPaymentJson o) {
        int compare;
        // The null checks come first because Date.compareTo can neither be called on null nor take
        // null.
        if(endDate == null){
            compare = 1;
        }else if(o.endDate == null){
            compare = -1;
        }else{
            compare = endDate.compareTo(o.endDate);
        }
        return compare;
    }

    public static final Creator<RecurringPaymentJson> CREATOR = new Creator<RecurringPaymentJson>() {
        @Override
        public RecurringPaymentJson createFromParcel(Parcel in) {
            return new RecurringPaymentJson(in);
        }

        @Override
        public RecurringPaymentJson[] newArray(int size) {
            return new RecurringPaymentJson[size];
        }
    };
}
