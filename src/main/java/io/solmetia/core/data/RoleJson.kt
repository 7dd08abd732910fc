/*
 * Holds one role record that Jackson can fill from JSON and that Android can write to a Parcel and
 * rebuild through CREATOR.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RoleJson() : Parcelable {
    /**
     * Delegating to this() first runs the property initializers, so permissionList is already an
     * empty list when readTypedList fills it.
     */
    protected constructor(parcel: Parcel) : this() {
        condo_id = parcel.readString()
        prop_id = parcel.readString()
        role_id = parcel.readString()
        groupId = parcel.readString()
        display_name = parcel.readString()
        parcel.readTypedList(permissionList, FeaturePermissionJson.CREATOR)
    }

    var condo_id: String? = null
    var prop_id: String? = null
    var role_id: String? = null
    var groupId: String? = null
    var display_name: String? = null
    var permissionList: List<FeaturePermissionJson> = ArrayList()

    override fun toString(): String = "condo_id:${condo_id!!}" +
            "prop_id:${prop_id!!}" +
            "groupId:${groupId!!}" +
            "display_name:${display_name!!}"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(condo_id)
        parcel.writeString(prop_id)
        parcel.writeString(role_id)
        parcel.writeString(groupId)
        parcel.writeString(display_name)
        // Each field written here must be read back at the same position in the Parcel
        // constructor, or values land in the wrong fields.
        parcel.writeTypedList(permissionList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoleJson> {
        override fun createFromParcel(parcel: Parcel): RoleJson {
            return RoleJson(parcel)
        }

        override fun newArray(size: Int): Array<RoleJson?> {
            return arrayOfNulls(size)
        }
    }
}
