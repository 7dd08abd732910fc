/*
 * Holds a charge type's id and description. Jackson fills it from JSON and skips unknown fields,
 * and it is Parcelable so it can be passed between Android components.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargeTypeJson implements Parcelable {
    public String description = null;
    public String id = null;

    public ChargeTypeJson() {

    }

    private ChargeTypeJson(Parcel in) {
        description = in.readString();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Description is written before id, and the private constructor reads them in the same
        // order; swapping either side would swap the two fields.
        dest.writeString(description);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChargeTypeJson> CREATOR = new Creator<ChargeTypeJson>() {
        @Override
        public ChargeTypeJson createFromParcel(Parcel in) {
            return new ChargeTypeJson(in);
        }

        @Override
        public ChargeTypeJson[] newArray(int size) {
            return new ChargeTypeJson[size];
        }
    };

}
