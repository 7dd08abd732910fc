/*
 * Carries one end date string for a recurring payment change, and Android can pass it between
 * components as a Parcelable.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeRecurringPaymentRequest implements Parcelable {

    public String endDate;

    public ChangeRecurringPaymentRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds only this one string, so the Parcel constructor must read exactly one
        // string; a null endDate is written and read back as null.
        dest.writeString(this.endDate);
    }

    protected ChangeRecurringPaymentRequest(Parcel in) {
        this.endDate = in.readString();
    }

    public static final Parcelable.Creator<ChangeRecurringPaymentRequest> CREATOR = new Parcelable.Creator<ChangeRecurringPaymentRequest>() {
        public ChangeRecurringPaymentRequest createFromParcel(Parcel source) {
            return new ChangeRecurringPaymentRequest(source);
        }

        public ChangeRecurringPaymentRequest[] newArray(int size) {
            return new ChangeRecurringPaymentRequest[size];
        }
    };
}
