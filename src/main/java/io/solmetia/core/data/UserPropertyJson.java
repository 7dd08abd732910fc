/*
 * Describes one property a user is linked to. It is mapped from JSON and parcelled field by field
 * in a fixed order, and getFineDescription builds a readable label from its type and number pairs.
 */
package io.solmetia.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPropertyJson implements Parcelable {
    /**
     * UserDataJson matches role prop ids against this value.
     */
    public String prop_id;
    /**
     * Empty-string defaults keep getFineDescription from printing "null" for fields the JSON
     * omits.
     */
    public String property_type = "";
    public String property_number = "";
    public String group_type = "";
    public String group_number = "";
    public String fine_description = "";
    public boolean inDebit = false;

    /**
     * id is not parcelled, so it is null after a round trip.
     */
    public String id;

    public UserPropertyJson(){
        // Blank Json Constructor
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    private UserPropertyJson(Parcel in) {
        prop_id = in.readString();
        property_type = in.readString();
        property_number = in.readString();
        group_type = in.readString();
        group_number = in.readString();
        fine_description = in.readString();
        inDebit = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prop_id);
        dest.writeString(property_type);
        dest.writeString(property_number);
        dest.writeString(group_type);
        dest.writeString(group_number);
        dest.writeString(fine_description);
        dest.writeInt(inDebit ? 1 : 0);
    }

    public static final Creator<UserPropertyJson> CREATOR = new Creator<UserPropertyJson>() {
        @Override
        public UserPropertyJson createFromParcel(Parcel in) {
            return new UserPropertyJson(in);
        }

        @Override
        public UserPropertyJson[] newArray(int size) {
            return new UserPropertyJson[size];
        }
    };

    @JsonIgnore
    public String getFineDescription() {
        // For example, group_type "Tower", group_number "B", property_type "Apt" and
        // property_number "101" give "Tower B - Apt 101". With an empty or null group_number, the
        // result is "Apt 101".
        return (hasGroupNumber() ? this.group_type + " " + this.group_number + " - " : "") +
                this.property_type + " " + this.property_number;
    }

    public boolean hasGroupNumber(){
        return this.group_number != null && !this.group_number.isEmpty();
    }

    @Override
    public String toString() {
        return getFineDescription();
    }
}
