/*
 * Groups the time slots of one day under a day number and an optional date string, for Jackson
 * reading and Parcel passing. Equality, hashing and toString rely on day alone.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DaySlots implements Parcelable {

	public int day;
	public String date;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList.
     */
    public List<TimeSlotJson> timeSlots = new ArrayList<>();
	
	public DaySlots() {
		
	}

    private DaySlots(Parcel in) {
        day = in.readInt();
        date = in.readString();
        in.readTypedList(timeSlots, TimeSlotJson.CREATOR);
    }

	
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.day);
        dest.writeString(this.date);
        dest.writeTypedList(timeSlots);
    }

    @Override
	public String toString() {
		// Prints only the day number; for example, day 3 gives "3".
		return "" + day;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof DaySlots))
			return false;
		
		DaySlots daySlots = (DaySlots) obj;
		
		if (this == daySlots)
			return true;
		// Two entries with the same day are equal even when their date or slots differ, which
		// matches hashCode returning day.
		if (this.day == daySlots.day)
			return true;
		else 
			return false;
	}
	
	@Override
	public int hashCode() {
		return this.day;
	}

    public static final Creator<DaySlots> CREATOR = new Creator<DaySlots>() {
        @Override
        public DaySlots createFromParcel(Parcel in) {
            return new DaySlots(in);
        }

        @Override
        public DaySlots[] newArray(int size) {
            return new DaySlots[size];
        }
    };
}
