/*
 * Describes a document category with a count, read-only and private flags and per-group
 * permissions. Jackson maps it and leaves out null fields, and it is flattened to an Android
 * Parcel. The string fields start empty rather than null, and userGroupPermissions starts null.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentCategoryJson implements Parcelable {
    public String id = "";
    public String name = "";
    public String description = "";
    /**
     * Defaults to -1, which no real quantity can equal, so an unset count differs from a category
     * with zero documents.
     */
    public long count = -1; // Quantity of documents
    public boolean readOnly = false;
    public boolean isPrivate = false;

    public List<UserGroupPermissionJson> userGroupPermissions;

    public DocumentCategoryJson() {

    }

    public DocumentCategoryJson(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        count = in.readLong();
        // Each boolean travels as one byte, and any nonzero byte reads as true, matching the 1 or
        // 0 that writeToParcel writes.
        readOnly = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        // createTypedArrayList builds a new list here; if writeToParcel wrote a null list, this
        // reads back null.
        userGroupPermissions = in.createTypedArrayList(UserGroupPermissionJson.CREATOR);
    }

    @Override
    public String toString() {
        // Returns only name, so a null name gives null.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(count);
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeTypedList(userGroupPermissions);
    }

    public static final Creator<DocumentCategoryJson> CREATOR = new Creator<DocumentCategoryJson>() {
        @Override
        public DocumentCategoryJson createFromParcel(Parcel in) {
            return new DocumentCategoryJson(in);
        }

        @Override
        public DocumentCategoryJson[] newArray(int size) {
            return new DocumentCategoryJson[size];
        }
    };

}
