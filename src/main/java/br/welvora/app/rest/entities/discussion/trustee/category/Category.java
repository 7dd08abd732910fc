/*
 * Holds a discussion category as read from JSON and flattens it into a Parcel for Android. The
 * write side and the read side handle the fields in one fixed order. Booleans are stored as single
 * bytes and the alias enum by its constant name. Any new field must go into writeToParcel and the
 * Parcel constructor at the same position, or every later field is read from the wrong place.
 */
package br.welvora.app.rest.entities.discussion.trustee.category;

import android.os.Parcel;
import android.os.Parcelable;

import br.welvora.app.requests.RequestCategoryAlias;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.UserGroupPermissionJson;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Parcelable {

    public String id;
    public String name;
    public String entityFilterType;
    public AttachmentJson attachment;
    public boolean isPrivate;
    public List<UserGroupPermissionJson> userGroupPermissions;
    public boolean readOnly;
    public RequestCategoryAlias alias;

    public Category() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(entityFilterType);
        dest.writeParcelable(attachment, 0);
        // Written as 1 for true and 0 for false; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeTypedList(userGroupPermissions);
        dest.writeByte((byte) (readOnly ? 1 : 0));
        // A null alias is written as a null string and read back as null.
        dest.writeString(alias != null ? alias.name() : null);
    }

    /**
     * Returns only the name, so anything that turns a Category into text shows its name, or null
     * when no name is set.
     */
    public String toString() {
        return name;
    }

    private Category(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        entityFilterType = parcel.readString();
        attachment = parcel.readParcelable(AttachmentJson.class.getClassLoader());
        isPrivate = parcel.readByte() != 0;
        // Rebuilt with UserGroupPermissionJson.CREATOR, matching the writeTypedList call on the
        // write side.
        userGroupPermissions = parcel.createTypedArrayList(UserGroupPermissionJson.CREATOR);
        readOnly = parcel.readByte() != 0;
        String aliasName = parcel.readString();
        if (aliasName != null) {
            // Enum valueOf needs the exact constant name, so a name that RequestCategoryAlias no
            // longer declares throws IllegalArgumentException while the category is being read.
            alias = RequestCategoryAlias.valueOf(aliasName);
        }
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
