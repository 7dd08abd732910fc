/*
 * Holds a recorded payment: amount, fee, source, status and type codes, last four digits, and an
 * optional parent payment id. It is read from JSON with unknown keys ignored and sent between
 * Android components as a Parcel. The protected constructor and writeToParcel must keep the same
 * twelve-field order.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentJson implements Parcelable {

    public String id;
    public String paymentSourceId;
    /**
     * Kept as the raw string from JSON rather than parsed into a Date.
     */
    public String createDate;
    public int chargeAmount;
    /**
     * A numeric code; SourceTypeEnum.getSourceTypeByNumber maps 1 to Card and any other value to
     * BankAccount.
     */
    public int sourceType;
    public String parentPaymentId;
    public int applicationFee;
    public int paymentProfileId;
    public int statusType;
    public int paymentType;
    public String sourceLastFour;
    public String paymentSubType;


    /**
     * Strings and ints are read in the order they were written; moving one read shifts every
     * following value into the wrong field.
     */
    protected PaymentJson(Parcel in) {
        id = in.readString();
        paymentSourceId = in.readString();
        createDate = in.readString();
        chargeAmount = in.readInt();
        sourceType = in.readInt();
        parentPaymentId = in.readString();
        applicationFee = in.readInt();
        paymentProfileId = in.readInt();
        statusType = in.readInt();
        paymentType = in.readInt();
        sourceLastFour = in.readString();
        paymentSubType = in.readString();
    }

    public PaymentJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(paymentSourceId);
        dest.writeString(createDate);
        dest.writeInt(chargeAmount);
        dest.writeInt(sourceType);
        dest.writeString(parentPaymentId);
        dest.writeInt(applicationFee);
        dest.writeInt(paymentProfileId);
        dest.writeInt(statusType);
        dest.writeInt(paymentType);
        dest.writeString(sourceLastFour);
        dest.writeString(paymentSubType);
    }

    public static final Creator<PaymentJson> CREATOR = new Creator<PaymentJson>() {
        @Override
        public PaymentJson createFromParcel(Parcel in) {
            return new PaymentJson(in);
        }

        @Override
        public PaymentJson[] newArray(int size) {
            return new PaymentJson[size];
        }
    };
}
