/*
 * Represents one booking event as exchanged with the server through Jackson, which omits null
 * fields and skips unknown ones, and as passed between Android components through a Parcel. It
 * meets the Booking contract by exposing start, end, id, the facility name and a title that
 * switches to a resource string while confirmation is pending. fromTimeSlotJsonAndDate builds a
 * bare event from a day and a time slot. Equality and hashing depend on id alone.
 */
package br.welvora.app.rest.entities;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.R;
import br.welvora.app.calendar.CalendarUtility;
import br.welvora.app.calendar.booking.Booking;

import io.solmetia.core.data.UserDataJson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventJson extends Booking {
	
	public String id;
	public String title;
	public String description;
	public String facilityName;
	public Date start;
	public Date end;
	public boolean allDay;
	public boolean manyDays;
	public boolean amIInWaitingQueue;
	public boolean approvedByAdmin = true;
    public int myQueuePosition = 0;
    public int waitingQueueSize = 0;
    public UserDataJson owner;
    public UserDataJson createdInNameOf;
    public FacilityJson facility;
    public boolean facilityHasRules;
    public String facilityId;
    public int facilityMinCancelTime;
    public boolean editable = true;
    public String backgroundColor;
    public String inNameOf;
    public String propertyId;
    /**
     * fromTimeSlotJsonAndDate sets this to the dd/MM/yyyy-HH:mm text that start was parsed from;
     * endString works the same way for end.
     */
    public String startString = null;
    public String endString = null;
    public String propertyDescription;
    public boolean deleted = false;
    public UserDataJson deletedBy = null;
    public Date deletedOn = null;
    public Date creationDate;
    public boolean pendingConfirmation = false;
    public double price;

    public EventJson() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later field is read from the wrong bytes.
     */
    private EventJson(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        facilityName = in.readString();
        start = (Date) in.readSerializable();
        end = (Date) in.readSerializable();
        // Each boolean is one byte and counts as true only when it equals 1, as writeToParcel
        // writes 1 or 0.
        allDay = in.readByte() == 1;
        manyDays = in.readByte() == 1;
        amIInWaitingQueue = in.readByte() == 1;
        approvedByAdmin = in.readByte() == 1;
        myQueuePosition = in.readInt();
        waitingQueueSize = in.readInt();
        // Nested parcelables are read with the class loader of their own type so the Parcel can
        // rebuild UserDataJson and FacilityJson objects; a null written here comes back as null.
        owner = in.readParcelable(UserDataJson.class.getClassLoader());
        createdInNameOf = in.readParcelable(UserDataJson.class.getClassLoader());
        facility = in.readParcelable(FacilityJson.class.getClassLoader());
        facilityHasRules = in.readByte() == 1;
        facilityId = in.readString();
        facilityMinCancelTime = in.readInt();
        editable = in.readByte() == 1;
        backgroundColor = in.readString();
        inNameOf = in.readString();
        propertyId = in.readString();
        startString = in.readString();
        endString = in.readString();
        propertyDescription = in.readString();
        deleted = in.readByte() == 1;
        deletedBy = in.readParcelable(UserDataJson.class.getClassLoader());
        deletedOn = (Date) in.readSerializable();
        creationDate = (Date) in.readSerializable();
        pendingConfirmation = in.readByte() == 1;
        price = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.facilityName);
        dest.writeSerializable(this.start);
        dest.writeSerializable(this.end);
        dest.writeByte((byte) (allDay ? 1 : 0));
        dest.writeByte((byte) (manyDays ? 1 : 0));
        dest.writeByte((byte) (amIInWaitingQueue ? 1 : 0));
        dest.writeByte((byte) (approvedByAdmin ? 1 : 0));
        dest.writeInt(myQueuePosition);
        dest.writeInt(waitingQueueSize);
        // Each nested parcelable is written with flags of 0, not with the caller's flags.
        dest.writeParcelable(owner, 0);
        dest.writeParcelable(createdInNameOf, 0);
        dest.writeParcelable(facility, 0);
        dest.writeByte((byte) (facilityHasRules ? 1 : 0));
        dest.writeString(facilityId);
        dest.writeInt(facilityMinCancelTime);
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeString(backgroundColor);
        dest.writeString(inNameOf);
        dest.writeString(propertyId);
        dest.writeString(startString);
        dest.writeString(endString);
        dest.writeString(propertyDescription);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeParcelable(deletedBy, 0);
        dest.writeSerializable(deletedOn);
        dest.writeSerializable(creationDate);
        dest.writeByte((byte) (pendingConfirmation ? 1 : 0));
        dest.writeDouble(price);
    }

    /**
     * Builds an event with only start, end, startString and endString set. The date comes from
     * startDay and the times from the slot. For example, a 22:00 to 02:00 slot gives 120 <
     * 1320 minutes, so the end falls on the next calendar day. Equal times stay on the same day.
     */
    public static EventJson fromTimeSlotJsonAndDate(Date startDay, TimeSlotJson slot) {
		
		EventJson event = new EventJson();
		
		Calendar startCalendar = Calendar.getInstance();
		// Only the year, month and day of this calendar are used below.
		startCalendar.setTimeInMillis(startDay.getTime());

		// Slot times become minutes since midnight only so they can be compared; the slot text
		// itself is what goes into the strings.
		int startTimeIntervalAstMinutes = CalendarUtility.stringTimeToIntMinutes(slot.startTime);
		int endTimeIntervalAstMinutes = CalendarUtility.stringTimeToIntMinutes(slot.endTime);
		// Format and parse both use the default time zone, like Calendar.getInstance, so the day
		// printed matches the day in startCalendar.
		String startString = new SimpleDateFormat("dd/MM/yyyy").format(startDay) + "-" + slot.startTime;
		
		Date endDate;
		if (endTimeIntervalAstMinutes < startTimeIntervalAstMinutes) {//next day
			
			// Rebuilding from year, month and day drops startDay's time of day. Adding one day
			// then rolls the month and year, so the last day of a month gives the first day of the
			// next.
			Calendar endCalendar = new GregorianCalendar(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
			endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			endDate = endCalendar.getTime();			
		} else {
			// startDay is reused as is; its time of day does no harm because only its dd/MM/yyyy
			// part is formatted.
			endDate = startDay;
		}
		String endString = new SimpleDateFormat("dd/MM/yyyy").format(endDate) + "-" + slot.endTime;
		
		event.startString = startString;
		event.endString = endString;
		// start and end come from parsing these strings back, so they carry the slot times rather
		// than any time held in startDay.
		event.start = CalendarUtility.getDateFromString(startString, "dd/MM/yyyy-HH:mm");
		event.end = CalendarUtility.getDateFromString(endString, "dd/MM/yyyy-HH:mm");
		
		return event;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		EventJson eventJson = (EventJson) o;

		// Compares id only: two events with the same id are equal whatever their other fields, and
		// two events with null ids are also equal.
		return !(id != null ? !id.equals(eventJson.id) : eventJson.id != null);

	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id, which keeps hash codes consistent with equals.
		return id != null ? id.hashCode() : 0;
	}

    @Override
    @JsonIgnore()
    public Date getStartDate() {
        return start;
    }

    @Override
    @JsonIgnore()
    public Date getEndDate() {
        return end;
    }

    @Override
    public String getEventId() {
        return id;
    }

    @Override
    public String getTitle(Resources resources) {
        // While pendingConfirmation is true, the stored title is replaced by the
        // pending_confirmation string resource.
        if (pendingConfirmation)
            return resources.getString(R.string.pending_confirmation);
        else
            return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EventJson> CREATOR = new Parcelable.Creator<EventJson>() {
        public EventJson createFromParcel(Parcel source) {
            return new EventJson(source);
        }

        public EventJson[] newArray(int size) {
            return new EventJson[size];
        }
    };

    @Override
    public String getFacilityName() {
        return facilityName;
    }
}
