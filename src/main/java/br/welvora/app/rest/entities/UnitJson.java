/*
 * Unit record that Jackson reads from JSON and that is passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, because a Parcel is read sequentially and holds no field names. Android calls CREATOR to
 * rebuild instances, and CREATOR does so through that constructor.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnitJson implements Parcelable {

    public String lot;
    public int accountId;
    public String door;
    public String note;
    public String parcel;
    public AddressJson address;
    public int id;
    public String type;
    public int associationId;
    public boolean primary;
    public String status;

    public UnitJson() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) { // 1 - Just write the values
        dest.writeString(this.lot);
        dest.writeInt(this.accountId);
        dest.writeString(this.door);
        dest.writeString(this.note);
        dest.writeString(this.parcel);
        // The nested address is written with flags 0. On read, AddressJson's class loader is used
        // so the nested object can be recreated.
        dest.writeParcelable(this.address, 0);
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.associationId);
        dest.writeInt(this.primary ? 1 : 0); // 0 or 1 for boolean
        dest.writeString(this.status);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must go at the
     * same position in both methods, or every later value is read into the wrong field.
     */
    private UnitJson(Parcel in) { // 2 - Receive the values
        this.lot = in.readString();
        this.accountId = in.readInt();
        this.door = in.readString();
        this.note = in.readString();
        this.parcel = in.readString();
        this.address = in.readParcelable(AddressJson.class.getClassLoader());
        this.id = in.readInt();
        this.type = in.readString();
        this.associationId = in.readInt();
        // Any stored value other than 1 reads back as false.
        this.primary = in.readInt() == 1; // 0 or 1 for boolean
        this.status = in.readString();
    }

    // 3 - This field is needed for Android to be able to create new objects, individually or as arrays. All Parcelable classes must have this field
    public static final Parcelable.Creator<UnitJson> CREATOR = new Parcelable.Creator<UnitJson>() {
        @Override
        public UnitJson createFromParcel(Parcel source) {
            return new UnitJson(source);
        }

        @Override
        public UnitJson[] newArray(int size) {
            // Used when Android needs an array of this type; every slot starts out null.
            return new UnitJson[size];
        }
    };
}
