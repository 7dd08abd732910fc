/*
 * Describes a bookable facility with its hours, price, booking limits, rule file links and slot
 * tables; Jackson maps it and Android Parcels carry it. getSlotsForDate picks the slot list for a
 * day by exact date first, then by weekday. It falls back to the general timeSlots only when no
 * per-day slots exist. getPrice scales the stored price down by 100.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacilityJson implements Parcelable {

    public String id;
    public String name;
    public String capacity;
    public String description;
    public double price;
    public String openTime = "08:00";
    public String closeTime = "23:30";
    public ArrayList<Integer> days = new ArrayList<>();
	/**
	 * getSlotsForDate returns this list for any date while daysSlots is null or empty.
	 */
	public List<TimeSlotJson> timeSlots = new ArrayList<>();
	/**
	 * Per-day overrides; each entry can match either by its date string or by its day number.
	 */
	public List<DaySlots> daysSlots = new ArrayList<>();
	public String slotRule = "free";
	public String interval;
	public boolean deleted = false;
    public int maxAntecedenceMonth;
    public int maxAntecedenceDay;
    public int minAntecedenceDay = 0;

    public int maxEvents = 50;
    public String maxEventsPeriod = "Dia";
	
	public int minCancelTime = 0;
	
	public String ruleFileName = "";
	public String ruleFileURL = "";
	public String ruleFileFullURL = "";
	public String availabilityDescription;
	
	public boolean showEventPropertyForEveryone = false;

    public FacilityJson() {
		
    }

    private FacilityJson(Parcel in) {
        id = in.readString();
        name = in.readString();
        capacity = in.readString();
        description = in.readString();
        price = in.readDouble();
        openTime = in.readString();
        closeTime = in.readString();
        // days travels as a Serializable, so this unchecked cast relies on writeToParcel having
        // written an ArrayList.
        days = (ArrayList<Integer>) in.readSerializable();
        // Both slot lists start empty from their field initializers, so readTypedList can fill
        // them in place.
        in.readTypedList(timeSlots, TimeSlotJson.CREATOR);
        in.readTypedList(daysSlots, DaySlots.CREATOR);
        slotRule = in.readString();
        interval = in.readString();
        deleted = in.readByte() == 1;
        // showEventPropertyForEveryone is read right after deleted, not in declaration order, to
        // match writeToParcel; the two methods must change together.
        showEventPropertyForEveryone = in.readByte() == 1;
        maxAntecedenceMonth = in.readInt();
        maxAntecedenceDay = in.readInt();
        minAntecedenceDay = in.readInt();
        maxEvents = in.readInt();
        maxEventsPeriod = in.readString();
        minCancelTime = in.readInt();
        ruleFileName = in.readString();
        ruleFileURL = in.readString();
        ruleFileFullURL = in.readString();
        availabilityDescription = in.readString();
    }

    /**
     * Returns the facility's own list or a per-day entry's list, not a copy, so a caller's changes
     * reach this facility; only the no-match case returns a new empty list.
     */
    public List<TimeSlotJson> getSlotsForDate(Date date, String monthDayStartDay) {
        if (daysSlots == null || daysSlots.isEmpty()) {
            return this.timeSlots;
        }

        // get slot for a specific day
        for(DaySlots slot : daysSlots) {
            // An exact match on the date string wins over any weekday entry, and the first match
            // in list order is taken. monthDayStartDay must use the same text format as slot.date.
            if(slot.date != null && slot.date.equals(monthDayStartDay)) {
                return slot.timeSlots;
            }
        }

        // get slot for a specific day of week
        int dayOfWeek = DateUtils.getDayOfWeek(date);
        for(DaySlots slot : daysSlots) {
            if(slot.day == dayOfWeek) {
                return slot.timeSlots;
            }
        }

        // When per-day slots exist but none match, the day gets no slots; the general timeSlots
        // list is not used.
        return new ArrayList<>();
    }

    public double getPrice() {
        // A zero price returns 0 directly; otherwise, for example, 2550 gives 25.5. writeToParcel
        // stores the raw value, not this scaled one.
        if (price != 0) {
            return price / 100;
        } else {
            return price;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.capacity);
        dest.writeString(this.description);
        dest.writeDouble(this.price);
        dest.writeString(this.openTime);
        dest.writeString(this.closeTime);
        dest.writeSerializable(this.days);
        dest.writeTypedList(timeSlots);
        dest.writeTypedList(daysSlots);
        dest.writeString(this.slotRule);
        dest.writeString(this.interval);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (showEventPropertyForEveryone ? 1 : 0));
        dest.writeInt(this.maxAntecedenceMonth);
        dest.writeInt(this.maxAntecedenceDay);
        dest.writeInt(this.minAntecedenceDay);
        dest.writeInt(this.maxEvents);
        dest.writeString(this.maxEventsPeriod);
        dest.writeInt(this.minCancelTime);
        dest.writeString(this.ruleFileName);
        dest.writeString(this.ruleFileURL);
        dest.writeString(this.ruleFileFullURL);
        dest.writeString(this.availabilityDescription);
    }

    @Override
	public String toString() {
		return name;
	}

    public static final Creator<FacilityJson> CREATOR = new Creator<FacilityJson>() {
        @Override
        public FacilityJson createFromParcel(Parcel in) {
            return new FacilityJson(in);
        }

        @Override
        public FacilityJson[] newArray(int size) {
            return new FacilityJson[size];
        }
    };

}
