/*
 * Holds a contact record with an owner flag, names, a note, three phone numbers, an email, a
 * numeric id and a primary flag. It is read from JSON with unknown keys ignored and passed between
 * Android components as a Parcel. writeToParcel and the private Parcel constructor must list the
 * fields in one identical order.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OwnerJson implements Parcelable {

    public boolean owner;
    public String firstName;
    public String lastName;
    public String note;
    public String mobilePhone;
    public String homePhone;
    public String workPhone;
    public int id;
    public String email;
    public boolean primary;

    public OwnerJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as int 1 or 0; the reader treats only 1 as true.
        dest.writeInt(owner ? 1 : 0);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(note);
        dest.writeString(mobilePhone);
        dest.writeString(homePhone);
        dest.writeString(workPhone);
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeInt(primary ? 1 : 0);
    }

    /**
     * Private, so code outside this class can rebuild an instance from a Parcel only through
     * CREATOR.
     */
    private OwnerJson(Parcel in) {
        owner = in.readInt() == 1;
        firstName = in.readString();
        lastName = in.readString();
        note = in.readString();
        mobilePhone = in.readString();
        homePhone = in.readString();
        workPhone = in.readString();
        id = in.readInt();
        email = in.readString();
        primary = in.readInt() == 1;
    }


    public static final Creator<OwnerJson> CREATOR = new Creator<OwnerJson>() {
        @Override
        public OwnerJson createFromParcel(Parcel in) {
            return new OwnerJson(in);
        }

        @Override
        public OwnerJson[] newArray(int size) {
            return new OwnerJson[size];
        }
    };
}
