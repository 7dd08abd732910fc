/*
 * Holds one alert or event notice that Jackson maps to and from JSON and that Android passes
 * between components as a Parcel. The private Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together, and CREATOR is the entry point
 * Android uses to rebuild an instance. Unknown JSON properties are skipped on read and null fields
 * are left out on write. The color accessors keep a leading '#' on the stored color, while
 * getMainEntityId and getListItemType serve feed and list code and are kept out of JSON.
 */
package io.solmetia.core.data.newsandevents;

import android.os.Parcel;
import android.os.Parcelable;

import io.solmetia.core.data.CondoJson;
import io.solmetia.core.data.DocumentJson;
import io.solmetia.core.data.IFeedEntity;
import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.data.UserGroupJson;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AlertJson implements Parcelable, IFeedEntity, AlertListItem {

    public String id;
    public String title;
    public String description;
    public Date start;
    public CondoJson condo;
    public String displayDate;
    public ArrayList<DocumentJson> documents = new ArrayList<>();
    public UserDataJson createdBy;
    public boolean notifyResidents = true;
    public boolean pinned = false;
    public boolean remindResidents = false;
    public String reminderDate = "";
    public boolean isEventAlert = false;
    public Date eventDate;
    public String icon = null;
    /**
     * Private, so JSON mapping and callers go through setColor and getColor, which add the '#'
     * prefix.
     */
    private String color = null;

    public Boolean isPrivate = false;
    public ArrayList<UserGroupJson> groups = new ArrayList<>();

    public Date updateDate;

    public AlertJson() {
    }

    /**
     * Mirrors writeToParcel: booleans arrive as ints where 1 means true, Dates as Serializable,
     * and the typed lists are filled into the lists created by the field initializers.
     */
    private AlertJson(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        start = (Date) in.readSerializable();
        condo = (CondoJson) in.readParcelable(CondoJson.class.getClassLoader());
        displayDate = in.readString();
        in.readTypedList(documents, DocumentJson.CREATOR);
        createdBy = (UserDataJson) in.readParcelable(UserDataJson.class.getClassLoader());
        notifyResidents = in.readInt() == 1;
        pinned = in.readInt() == 1;
        remindResidents = in.readInt() == 1;
        reminderDate = in.readString();
        isEventAlert = in.readInt() == 1;
        eventDate = (Date) in.readSerializable();
        icon = in.readString();
        color = in.readString();
        isPrivate = in.readInt() == 1;
        in.readTypedList(groups, UserGroupJson.CREATOR);
        updateDate = (Date) in.readSerializable();
    }

    public String getColor() {
        // A color that came in without the setter, for example through the Parcel constructor, is
        // still returned prefixed: "ff0000" yields "#ff0000", while "#ff0000" and null come back
        // unchanged.
        if (this.color != null && !this.color.startsWith("#")) {
            return "#" + this.color;
        }
        return this.color;
    }

    public void setColor(String color) {
        // Normalizes on write as well, so a color set from JSON as "ff0000" is stored as
        // "#ff0000".
        if (color != null && !color.startsWith("#")) {
            this.color = "#" + color;
        } else {
            this.color = color;
        }
    }


    /**
     * The order here defines the Parcel layout; adding, removing or reordering a field without the
     * same change in the private constructor makes every later field read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeSerializable(start);
        dest.writeParcelable(condo, flags);
        dest.writeString(displayDate);
        dest.writeTypedList(documents);
        dest.writeParcelable(createdBy, flags);
        dest.writeInt(notifyResidents ? 1 : 0);
        dest.writeInt(pinned ? 1 : 0);
        dest.writeInt(remindResidents ? 1 : 0);
        dest.writeString(reminderDate);
        dest.writeInt(isEventAlert ? 1 : 0);
        dest.writeSerializable(eventDate);
        dest.writeString(icon);
        dest.writeString(color);
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeTypedList(groups);
        dest.writeSerializable(updateDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @JsonIgnore
    @Override
    public String getMainEntityId() {
        return id;
    }


    @JsonIgnore
    @Override
    public int getListItemType() {
        // Returns the ITEM constant from AlertListItem's companion object, so every alert gets the
        // same list item type.
        return AlertListItem.Companion.getITEM();
    }

    /**
     * Android calls createFromParcel to rebuild an alert and newArray to size arrays of them.
     */
    public static final Creator<AlertJson> CREATOR = new Creator<AlertJson>() {
        @Override
        public AlertJson createFromParcel(Parcel in) {
            return new AlertJson(in);
        }

        @Override
        public AlertJson[] newArray(int size) {
            return new AlertJson[size];
        }
    };

}
