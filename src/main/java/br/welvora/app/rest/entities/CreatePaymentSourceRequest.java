/*
 * Wraps one token string for a payment source creation request. It is built either empty or from a
 * token, and it is flattened to an Android Parcel as that single string.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class CreatePaymentSourceRequest implements Parcelable {

    public String token;

    public CreatePaymentSourceRequest(){

    }

    /**
     * Stores the given token as is, with no check, so a null or empty value passes through
     * unchanged to writeToParcel.
     */
    public CreatePaymentSourceRequest(String t){
        token = t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
    }

    protected CreatePaymentSourceRequest(Parcel in) {
        this.token = in.readString();
    }

    public static final Parcelable.Creator<CreatePaymentSourceRequest> CREATOR = new Parcelable.Creator<CreatePaymentSourceRequest>() {
        @Override
        public CreatePaymentSourceRequest createFromParcel(Parcel source) {
            return new CreatePaymentSourceRequest(source);
        }

        @Override
        public CreatePaymentSourceRequest[] newArray(int size) {
            return new CreatePaymentSourceRequest[size];
        }
    };
}
