/*
 * Pairs a user group with a permission; Jackson reads it from JSON, and it is passed between
 * Android components as a Parcelable. The user group is written as a nested Parcelable, followed
 * by the permission's enum constant name. The Parcel constructor reads them back in that order.
 */
package br.welvora.app.rest.entities;

import android.os.Parcel;
import android.os.Parcelable;

import io.solmetia.core.data.Permission;
import io.solmetia.core.data.UserGroupJson;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserGroupPermissionJson implements Parcelable {
    public UserGroupJson userGroup;
    public Permission permission;

    public UserGroupPermissionJson() {

    }

    protected UserGroupPermissionJson(Parcel in) {
        userGroup = in.readParcelable(UserGroupPermissionJson.class.getClassLoader());
        // valueOf expects exactly the constant name that writeToParcel wrote; any other string
        // throws IllegalArgumentException.
        permission = Permission.valueOf(in.readString());
    }

    public static final Creator<UserGroupPermissionJson> CREATOR = new Creator<UserGroupPermissionJson>() {
        @Override
        public UserGroupPermissionJson createFromParcel(Parcel in) {
            return new UserGroupPermissionJson(in);
        }

        @Override
        public UserGroupPermissionJson[] newArray(int size) {
            return new UserGroupPermissionJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on unchanged to the nested user group.
        dest.writeParcelable(userGroup, flags);
        dest.writeString(permission.name());
    }
}
