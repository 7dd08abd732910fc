/*
 * Holds an authorization record: a named holder with a document number and an optional car plate,
 * a validity window that may be unlimited, the users who created it or in whose name, properties,
 * and lists of in and out dates. Jackson maps it from JSON, and CREATOR with writeToParcel carries
 * it between Android components in one fixed field order. equals and hashCode use id alone while
 * compareTo uses authName, so sorting and set membership follow different keys.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.data.UserPropertyJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON keys are ignored, and null fields are left out of serialized output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyAuthJson implements Parcelable, Comparable<LobbyAuthJson> {

    public String id;
    public Date authFromDate;
    public Date authToDate;
    public boolean authToDateUnlimited;
    public boolean service;
    public boolean guestIn;
    public boolean authHasCar;
    public String authName;
    public String authDocumentNumber;
    public String authCarLicense;
    public String authNote;
    public String pictureUrl;
    public UserDataJson createdBy;
    public UserDataJson createdInNameOf;
    /**
     * These lists start empty rather than null so the Parcel constructor can fill them in place
     * with readTypedList and readList.
     */
    public List<UserPropertyJson> props = new ArrayList<>();
    public String inNameOf;
    public List<Date> inDates = new ArrayList<>();
    public List<Date> outDates = new ArrayList<>();

    /**
     * Reads in writeToParcel's exact order; the four booleans come back from bytes, where only 1
     * means true.
     */
    private LobbyAuthJson(Parcel in) {
        id = in.readString();
        authFromDate = (Date) in.readSerializable();
        authToDate = (Date) in.readSerializable();
        authToDateUnlimited = in.readByte() == 1;
        service = in.readByte() == 1;
        guestIn = in.readByte() == 1;
        authHasCar = in.readByte() == 1;
        authName = in.readString();
        authDocumentNumber = in.readString();
        authCarLicense = in.readString();
        authNote = in.readString();
        pictureUrl = in.readString();
        createdBy = (UserDataJson) in.readParcelable(UserDataJson.class.getClassLoader());
        createdInNameOf = (UserDataJson) in.readParcelable(UserDataJson.class.getClassLoader());
        in.readTypedList(props, UserPropertyJson.CREATOR);
        inNameOf = in.readString();
        in.readList(inDates, Date.class.getClassLoader());
        in.readList(outDates, Date.class.getClassLoader());

    }

    public LobbyAuthJson() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(authFromDate);
        dest.writeSerializable(authToDate);
        dest.writeByte((byte) (authToDateUnlimited ? 1 : 0));
        dest.writeByte((byte) (service ? 1 : 0));
        dest.writeByte((byte) (guestIn ? 1 : 0));
        dest.writeByte((byte) (authHasCar ? 1 : 0));
        dest.writeString(authName);
        dest.writeString(authDocumentNumber);
        dest.writeString(authCarLicense);
        dest.writeString(authNote);
        dest.writeString(pictureUrl);
        dest.writeParcelable(createdBy, 0);
        dest.writeParcelable(createdInNameOf, 0);
        dest.writeTypedList(props);
        dest.writeString(inNameOf);
        dest.writeList(inDates);
        dest.writeList(outDates);
    }

    /**
     * Equality is by id: two instances with the same non-null id are equal whatever their other
     * fields, and an instance with a null id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof LobbyAuthJson)) return false;
        else {
            LobbyAuthJson other = (LobbyAuthJson) obj;
            return this == other || (this.id != null && this.id.equals(other.id));
        }
    }

    /**
     * Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Returns the user the record was created in the name of when present, otherwise its creator;
     * JsonIgnore keeps Jackson from emitting it as a responsible property.
     */
    @JsonIgnore
    public UserDataJson getResponsible() {
        return createdInNameOf == null ? createdBy : createdInNameOf;
    }

    public static final Parcelable.Creator<LobbyAuthJson> CREATOR = new Parcelable.Creator<LobbyAuthJson>() {
        @Override
        public LobbyAuthJson createFromParcel(Parcel in) {
            return new LobbyAuthJson(in);
        }

        @Override
        public LobbyAuthJson[] newArray(int size) {
            return new LobbyAuthJson[size];
        }
    };

    /**
     * Orders alphabetically by authName ignoring case, so "ana" sorts before "Bruno"; this
     * ordering is independent of the id-based equals.
     */
    @Override
    public int compareTo(LobbyAuthJson obj) {
        return this.authName.compareToIgnoreCase(obj.authName);
    }

    /**
     * Scalar fields and object references are copied directly, so the Dates and UserDataJson
     * objects are shared with the original. props, inDates and outDates get new lists, so callers
     * can add or remove items without touching the source. A null list stays null.
     */
    @JsonIgnore
    public LobbyAuthJson copy() {
        LobbyAuthJson copy = new LobbyAuthJson();
        copy.id = this.id;
        copy.authFromDate = this.authFromDate;
        copy.authToDate = this.authToDate;
        copy.authToDateUnlimited = this.authToDateUnlimited;
        copy.service = this.service;
        copy.guestIn = this.guestIn;
        copy.authHasCar = this.authHasCar;
        copy.authName = this.authName;
        copy.authDocumentNumber = this.authDocumentNumber;
        copy.authCarLicense = this.authCarLicense;
        copy.authNote = this.authNote;
        copy.pictureUrl = this.pictureUrl;
        copy.createdBy = this.createdBy;
        copy.createdInNameOf = this.createdInNameOf;
        copy.props = this.props == null ? null : new ArrayList<>(this.props);
        copy.inNameOf = this.inNameOf;
        copy.inDates = this.inDates == null ? null : new ArrayList<>(this.inDates);
        copy.outDates = this.outDates == null ? null : new ArrayList<>(this.outDates);

        return copy;
    }
}
