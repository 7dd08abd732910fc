/*
 * Describes a stored payment method: its type, subtype, last four digits, processor id and
 * expiration date. It is mapped by Jackson with unknown keys ignored and passed between Android
 * components as a Parcel.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentSourceJson implements Parcelable {

	public String paymentType;
	public String paymentSubType;
	public String lastFour;
    public String paymentProcessorSourceId;
    public Date expirationDate;

    /**
     * Reads the four strings first, in writeToParcel's order.
     */
    protected PaymentSourceJson(Parcel in) {
		paymentType = in.readString();
		paymentSubType = in.readString();
		lastFour = in.readString();
        paymentProcessorSourceId = in.readString();
		// The Date travels as a Serializable, so this cast and writeSerializable must stay paired
		// at the end of the sequence.
		expirationDate = (Date) in.readSerializable();

	}

	public PaymentSourceJson() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(paymentType);
		dest.writeString(paymentSubType);
		dest.writeString(lastFour);
        dest.writeString(paymentProcessorSourceId);
		dest.writeSerializable(expirationDate);
	}

	public static final Creator<PaymentSourceJson> CREATOR = new Creator<PaymentSourceJson>() {
		@Override
		public PaymentSourceJson createFromParcel(Parcel in) {
			return new PaymentSourceJson(in);
		}

		@Override
		public PaymentSourceJson[] newArray(int size) {
			return new PaymentSourceJson[size];
		}
	};
}
