/*
 * Carries the fee figures for a charge and passes them between Android components as a Parcel.
 * There is a base amount, a percentage part and a flat part, and each has a discount and a total.
 * The protected Parcel constructor and writeToParcel must handle the ten fields in one identical
 * order. CREATOR is what the platform calls to rebuild an instance.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class FeeJson implements Parcelable {

    public int feeAmount;
    public int chargeAmount;
    public int feeDiscount;
    public int feeTotal;

    public double percentFee;
    public double percentFeeDiscount;
    public double percentFeeTotal;

    public int flatFee;
    public int flatFeeDiscount;
    public int flatFeeTotal;


    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field on
     * one side only shifts every later value into the wrong field.
     */
    protected FeeJson(Parcel in) {
        feeAmount = in.readInt();
        chargeAmount = in.readInt();
        feeDiscount = in.readInt();
        feeTotal = in.readInt();
        percentFee = in.readDouble();
        percentFeeDiscount = in.readDouble();
        percentFeeTotal = in.readDouble();
        flatFee = in.readInt();
        flatFeeDiscount = in.readInt();
        flatFeeTotal = in.readInt();
    }

    public FeeJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(feeAmount);
        dest.writeInt(chargeAmount);
        dest.writeInt(feeDiscount);
        dest.writeInt(feeTotal);
        dest.writeDouble(percentFee);
        dest.writeDouble(percentFeeDiscount);
        dest.writeDouble(percentFeeTotal);
        dest.writeInt(flatFee);
        dest.writeInt(flatFeeDiscount);
        dest.writeInt(flatFeeTotal);
    }

    public static final Creator<FeeJson> CREATOR = new Creator<FeeJson>() {
        @Override
        public FeeJson createFromParcel(Parcel in) {
            return new FeeJson(in);
        }

        @Override
        public FeeJson[] newArray(int size) {
            return new FeeJson[size];
        }
    };
}
