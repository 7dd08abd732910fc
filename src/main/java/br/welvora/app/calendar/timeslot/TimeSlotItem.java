/*
 * Wraps one bookable calendar time slot together with the event booked into it, if there is one,
 * and answers whether the slot is free, booked for the current user or booked by someone else. A
 * slot is built either from an event, whose start and end are formatted into "HH:mm" strings, or
 * from an existing slot record, to which an event can later be attached with linkEvent. The
 * booking state picks a SlotStatus, which supplies the label and drawable shown for the slot.
 * Start times drive the natural ordering. Instances pass between components as Parcelables that
 * carry the slot and the event.
 */
package br.welvora.app.calendar.timeslot;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;

import br.welvora.app.R;
import br.welvora.app.calendar.CalendarUtility;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.TimeSlotJson;

import io.solmetia.core.data.UserContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeSlotItem implements Parcelable, Comparable {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. Times are
     * rendered in the America/Sao_Paulo zone whatever the device zone is.
     */
    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
            return simpleDateFormat;
        }
    };

    /**
     * Display state of a slot, chosen by getSlotStatus; each constant supplies its own label
     * string and background drawable.
     */
    private enum SlotStatus {
        Free {
            @Override
            public String getDescription(Context context) {
                return context.getString(R.string.free_slot);
            }

            @Override
            public int getStatusDrawable() {
                return R.drawable.freeslot_rectangle;
            }
        },
        Reserved {
            @Override
            public String getDescription(Context context) {
                return context.getString(R.string.reserved_slot);
            }

            @Override
            public int getStatusDrawable() {
                return R.drawable.reserved_rectangle;
            }
        },
        ReservedByMe {
            @Override
            public String getDescription(Context context) {
                return context.getString(R.string.myreserved_slot);
            }

            @Override
            public int getStatusDrawable() {
                return R.drawable.myreserve_rectangle;
            }
        };

        public abstract String getDescription(Context context);

        public abstract int getStatusDrawable();
    }

    /**
     * Null means the slot is free; isAvailable and every ownership check depend on this.
     */
    private EventJson slotEvent = null;
    private TimeSlotJson timeSlot;
    private UserContext userContext;

    public TimeSlotItem(EventJson event, UserContext userContext) {
        slotEvent = event;
        this.userContext = userContext;
        this.timeSlot = new TimeSlotJson();
        // Start and end become the same "HH:mm" strings a TimeSlotJson carries, so compareTo and
        // getTimeFineDescription treat items from either constructor alike.
        this.timeSlot.startTime = formatter.get().format(slotEvent.start);
        this.timeSlot.endTime = formatter.get().format(slotEvent.end);
    }

    public TimeSlotItem(TimeSlotJson timeSlot, UserContext userContext) {
        this.userContext = userContext;
        this.timeSlot = timeSlot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Attaches a booking to a slot built from a TimeSlotJson, which turns it from free to
     * occupied; passing null makes it free again.
     */
    public void linkEvent(EventJson event) {
        slotEvent = event;
    }

    public boolean isAvailable() {
        return slotEvent == null;
    }

    /**
     * A booking made on someone's behalf takes precedence: when createdInNameOf is set, only its
     * id is compared with the current user, and the owner is checked only otherwise. A
     * NullPointerException along the way, such as a missing current user, is logged and the slot
     * counts as not booked for me.
     */
    public boolean isBookedForMe() {
        try {
            if (!isAvailable()) {
                String currentUserId = userContext.getCurrentUser().id;
                if (slotEvent.createdInNameOf != null) {
                    return slotEvent.createdInNameOf.id.equals(currentUserId);
                } else if (slotEvent.owner != null &&
                        slotEvent.owner.id != null) {
                    return slotEvent.owner.id.equals(currentUserId);
                }
            }
        } catch (NullPointerException ex) {
            Log.e(getClass().getSimpleName(), ex.getLocalizedMessage(), ex);
        }
        return false;
    }

    public boolean isCreatedByMe() {
        if (!isAvailable()) {
            String currentUserId = userContext.getCurrentUser().id;
            if (slotEvent.owner != null &&
                    slotEvent.owner.id != null) {
                return slotEvent.owner.id.equals(currentUserId);
            }
        }
        return false;
    }

    /**
     * A null context falls through to the 12-hour form.
     */
    public String getTimeFineDescription(Context context) {
        if(context != null && DateFormat.is24HourFormat(context)) {
            return timeSlot.startTime + " - " + timeSlot.endTime;
        }else{
            return getAMPMTime(timeSlot.startTime) + " - " + getAMPMTime(timeSlot.endTime);
        }
    }

    /***
     * Converts an "HH:mm" time into 12-hour "hh:mm AM/PM" form.
     */
    private String getAMPMTime(String hora){

        // Input must be "HH:mm"; a missing colon or a non-numeric part throws.
        String[] words=hora.split(":");

        // Only the hour and minute are set on the current calendar; the date plays no part in the
        // result.
        Calendar datetime = Calendar.getInstance();

        datetime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(words[0]));
        datetime.set(Calendar.MINUTE, Integer.parseInt(words[1]));

        String am_pm;

        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = " AM";
        else
            am_pm = " PM";

        String HH;

        // Example: "13:05" sets HOUR_OF_DAY to 13, which Calendar reports as HOUR 1 with PM,
        // giving "01:05 PM". "00:30" reports HOUR 0, which is shown as "12", giving "12:30 AM".
        if (datetime.get(Calendar.HOUR) == 0)
            HH = "12";
        else
            HH = Integer.toString(datetime.get(Calendar.HOUR));

        int mm = datetime.get(Calendar.MINUTE);

        return (HH.length() < 2 ? "0"+HH : HH)+":"+(mm < 10 ? "0"+mm:mm)+am_pm;
    }
    /**
     * Checked in order: no event gives Free, an event booked for the current user gives
     * ReservedByMe, and anything else gives Reserved.
     */
    private SlotStatus getSlotStatus() {
        if (this.isAvailable()) {
            return SlotStatus.Free;
        } else if (isBookedForMe()) {
            return SlotStatus.ReservedByMe;
        } else {
            return SlotStatus.Reserved;
        }
    }

    public String getStatusDescription(Context context) {
        return getSlotStatus().getDescription(context);
    }

    public int getStatusDrawable() {
        return getSlotStatus().getStatusDrawable();
    }

    public EventJson getEvent() {
        return this.slotEvent;
    }

    public TimeSlotJson getSlot() {
        return timeSlot;
    }

    /**
     * Orders items by start time as converted by CalendarUtility.stringTimeToIntMinutes, and a
     * negative result puts this slot first. The argument must be a TimeSlotItem or the cast
     * throws.
     */
    @Override
    public int compareTo(Object item) {
        TimeSlotItem otherItem = (TimeSlotItem) item;
        int mins1 = CalendarUtility.stringTimeToIntMinutes(timeSlot.startTime);
        int mins2 = CalendarUtility.stringTimeToIntMinutes(otherItem.getSlot().startTime);

        return mins1 - mins2;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The write order must match the read order in the Parcel constructor: the slot first,
        // then the event, which may be null for a free slot.
        out.writeParcelable(timeSlot, 0);
        out.writeParcelable(slotEvent, 0);
    }

    private TimeSlotItem(Parcel in) {
        this.timeSlot = in.readParcelable(TimeSlotJson.class.getClassLoader());
        this.slotEvent = in.readParcelable(EventJson.class.getClassLoader());
    }

    /**
     * Parcelable needs this to rebuild items from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<TimeSlotItem> CREATOR
            = new Parcelable.Creator<TimeSlotItem>() {
        public TimeSlotItem createFromParcel(Parcel in) {
            return new TimeSlotItem(in);
        }

        public TimeSlotItem[] newArray(int size) {
            return new TimeSlotItem[size];
        }
    };

    /**
     * Needs a linked event, because on a free slot getEvent() returns null.
     */
    public boolean isPendingApproval(){
        return !getEvent().approvedByAdmin;
    }
}
