/*
 * A waiting-queue position shown as a booking: it is read from JSON, where unknown properties are
 * ignored and null fields are left out when written, and it is passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same five fields in
 * the same order. The Booking accessors return the stored fields, and the title is a string
 * resource filled in with the position number.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.R;
import br.welvora.app.calendar.booking.Booking;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class WaitingQueuePositionJson extends Booking
{
    public int position;
    public String facilityName;
    public String eventId;
    public Date start;
    public Date end;

    public static final Parcelable.Creator<WaitingQueuePositionJson> CREATOR = new Parcelable.Creator<WaitingQueuePositionJson>() {
        public WaitingQueuePositionJson createFromParcel(Parcel source) {return new WaitingQueuePositionJson(source);}

        public WaitingQueuePositionJson[] newArray(int size) {return new WaitingQueuePositionJson[size];}
    };

    public WaitingQueuePositionJson() {}

    @JsonIgnore
    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel constructor reads in this exact order, so if one side is reordered, every
        // later value is misread.
        dest.writeInt(position);
        dest.writeString(facilityName);
        dest.writeString(eventId);
        dest.writeSerializable(start);
        dest.writeSerializable(end);
    }

    public WaitingQueuePositionJson(Parcel source)
    {
        position = source.readInt();
        facilityName = source.readString();
        eventId = source.readString();
        // readSerializable returns Object, so this cast only holds if a Date or null was written
        // at this slot.
        start = (Date)source.readSerializable();
        end = (Date)source.readSerializable();
    }

    @JsonIgnore
    @Override
    public Date getStartDate()
    {
        return start;
    }

    @JsonIgnore
    @Override
    public Date getEndDate()
    {
        return end;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @JsonIgnore
    @Override
    public String getTitle(Resources res) {
        // position fills the placeholder in position_title. For example, position 3 becomes the
        // resource text with 3 put in.
        return res.getString(R.string.position_title, position);
    }

    @Override
    public String getFacilityName()
    {
        return facilityName;
    }

}
