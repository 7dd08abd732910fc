/*
 * Holds payment request values: whether a token is used, fee and charge totals as nullable
 * Integers, and the chosen payment source with its type.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentDtoJson implements Parcelable {

    public Boolean tokenPayment;
    public Integer totalFee;
    public Integer chargeAmount;
    public String paymentSourceId;
    public String sourceType;


    /**
     * The Parcel round trip carries sourceType and then paymentSourceId; tokenPayment, totalFee
     * and chargeAmount are null on the unparcelled instance.
     */
    protected PaymentDtoJson(Parcel in) {
        sourceType = in.readString();
        paymentSourceId = in.readString();
    }

    public PaymentDtoJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceType);
        dest.writeString(paymentSourceId);
    }

    public static final Creator<PaymentDtoJson> CREATOR = new Creator<PaymentDtoJson>() {
        @Override
        public PaymentDtoJson createFromParcel(Parcel in) {
            return new PaymentDtoJson(in);
        }

        @Override
        public PaymentDtoJson[] newArray(int size) {
            return new PaymentDtoJson[size];
        }
    };
}
