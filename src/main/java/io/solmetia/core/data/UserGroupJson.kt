/*
 * Holds one user group as a mutable bean that Jackson fills from JSON and that Android can pass
 * between components as a Parcelable. A parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order. The CREATOR companion is
 * how Android rebuilds an instance from a parcel.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.map.annotate.JsonSerialize

/**
 * NON_NULL leaves null properties out of the serialized JSON, and unknown incoming properties are
 * skipped instead of causing a failure.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
class UserGroupJson() : Parcelable {

    var id: String? = null
    var name: String? = null
    var description: String? = null
    var condo: CondoJson? = null
    var showGroupNameInUserProfile: Boolean = false
    var userListedInNeighbours: Boolean = false
    var requiresProperty: Boolean = false
    var permissions: MutableList<FeaturePermissionJson>? = null
    var color: String? = null
    var icon: String? = null
    var count: Long = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        description = parcel.readString()
        condo = parcel.readParcelable(CondoJson::class.java.classLoader)
        // Each Boolean travels as one byte, written as 1 or 0 in writeToParcel, so any nonzero
        // byte reads back as true.
        showGroupNameInUserProfile = parcel.readByte() != 0.toByte()
        userListedInNeighbours = parcel.readByte() != 0.toByte()
        requiresProperty = parcel.readByte() != 0.toByte()
        // A list that writeTypedList wrote as null comes back null here, not as an empty list.
        permissions = parcel.createTypedArrayList(FeaturePermissionJson)
        color = parcel.readString()
        icon = parcel.readString()
        count = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeParcelable(condo, flags)
        parcel.writeByte(if (showGroupNameInUserProfile) 1 else 0)
        parcel.writeByte(if (userListedInNeighbours) 1 else 0)
        parcel.writeByte(if (requiresProperty) 1 else 0)
        parcel.writeTypedList(permissions)
        parcel.writeString(color)
        parcel.writeString(icon)
        parcel.writeLong(count)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserGroupJson> {
        override fun createFromParcel(parcel: Parcel): UserGroupJson = UserGroupJson(parcel)
        override fun newArray(size: Int): Array<UserGroupJson?> = arrayOfNulls(size)
    }
}
