/*
 * Discussion category that Jackson reads from JSON and that is passed between Android components
 * as a Parcelable. It carries a name, an id, a privacy flag and per-group permissions. The Parcel
 * constructor reads back the name, id, privacy byte and permission list in the order writeToParcel
 * writes them.
 */
package br.welvora.app.rest.entities.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.rest.entities.UserGroupPermissionJson;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DiscussionCategoryJson implements Parcelable {
    public String name;
    public String id;
    public boolean isPrivate;
    public List<UserGroupPermissionJson> userGroupPermissions;

    public DiscussionCategoryJson() {

    }

    protected DiscussionCategoryJson(Parcel in) {
        name = in.readString();
        id = in.readString();
        // Privacy travels as a byte, and any non-zero value reads back as true.
        isPrivate = in.readByte() != 0;
        // Each entry is rebuilt through UserGroupPermissionJson.CREATOR, matching writeTypedList
        // on the write side.
        userGroupPermissions = in.createTypedArrayList(UserGroupPermissionJson.CREATOR);
    }

    public static final Creator<DiscussionCategoryJson> CREATOR = new Creator<DiscussionCategoryJson>() {
        @Override
        public DiscussionCategoryJson createFromParcel(Parcel in) {
            return new DiscussionCategoryJson(in);
        }

        @Override
        public DiscussionCategoryJson[] newArray(int size) {
            return new DiscussionCategoryJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeTypedList(userGroupPermissions);
    }

    @Override
    public String toString() {
        return name;
    }
}
