/*
 * Holds a time window, with start and end times as strings and a price, and passes it between
 * Android components as a Parcel. Two slots count as the same when their start and end match,
 * whatever their price.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSlotJson implements Parcelable {

    public String startTime;
    public String endTime;
    public double price;

    public TimeSlotJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeDouble(price);
    }

    private TimeSlotJson(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
        price = in.readDouble();
    }

    public static final Creator<TimeSlotJson> CREATOR = new Creator<TimeSlotJson>() {
        @Override
        public TimeSlotJson createFromParcel(Parcel in) {
            return new TimeSlotJson(in);
        }

        @Override
        public TimeSlotJson[] newArray(int size) {
            return new TimeSlotJson[size];
        }
    };

    /**
     * The XOR of the two string hashes agrees with equals, which ignores price. A slot and its
     * reverse, such as "09:00"-"10:00" and "10:00"-"09:00", get the same hash yet are unequal.
     */
    @Override
    public int hashCode() {
        return startTime.hashCode() ^ endTime.hashCode();
    }

    @Override
    public boolean equals(Object obj){
        // instanceof also rejects null, so null never reaches the field comparison.
        if(!(obj instanceof  TimeSlotJson)){
            return false;
        }
        if(obj == this){
            return true;
        }

        TimeSlotJson compare = (TimeSlotJson) obj;

        return compare.startTime.equals(startTime) && compare.endTime.equals(endTime);

    }
}
