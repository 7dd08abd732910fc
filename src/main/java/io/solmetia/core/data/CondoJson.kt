/*
 * Condo record that Jackson maps from JSON, skipping unknown fields, and writes back without its
 * null fields. It also travels between Android components as a Parcelable. The parcel constructor
 * and writeToParcel must agree on field order, with nested address, settings and group objects
 * written as Parcelables. Equality and hashing look only at id, while compareTo orders condos by
 * name, ignoring case. Per-feature admin flags sit in adminFeatures, keyed by lowercase name, and
 * isFinancialEnabled reads them.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable

import io.solmetia.core.data.financial.FinancialFeatures

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.map.annotate.JsonSerialize

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
class CondoJson() : Parcelable, Comparable<CondoJson> {

    var id: String? = null
    var name: String? = null
    var address: CondoAddressJson? = null
    var propertyType: String? = null
    var groupType: String? = null
    var deleted: Boolean = false
    var settings: CondoSettingsJson? = null
    var featuresStatuses: FeaturesStatusesJson = FeaturesStatusesJson()
    var adminFeatures: MutableMap<String, Boolean> = mutableMapOf()
    var defaultManagerGroup: UserGroupJson? = null
    var defaultAdminGroup: UserGroupJson? = null
    var timeZone: String? = null
    var defaultOwnerGroup: UserGroupJson? = null
    var defaultTenantGroup: UserGroupJson? = null
    var defaultFamilyMemberGroup: UserGroupJson? = null

    /**
     * Private, so parcels are read only through CREATOR. A byte of 1 reads as deleted = true, and
     * any other value reads as false.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        address = parcel.readParcelable(CondoAddressJson::class.java.classLoader)
        propertyType = parcel.readString()
        groupType = parcel.readString()
        deleted = parcel.readByte().toInt() == 1
        settings = parcel.readParcelable(CondoSettingsJson::class.java.classLoader)

        // adminFeatures arrives as a count followed by that many key and Int pairs, where 1 means
        // true. For example, 2, "financial", 1, "x", 0 rebuilds {financial=true, x=false}.
        val featuresSize = parcel.readInt()
        for (i in 0 until featuresSize){
            val key: String? = parcel.readString()
            val value: Boolean = parcel.readInt() == 1
            adminFeatures.put(key!!, value)
        }
        defaultManagerGroup = parcel.readParcelable(UserGroupJson::class.java.classLoader)
        defaultAdminGroup = parcel.readParcelable(UserGroupJson::class.java.classLoader)
        defaultOwnerGroup = parcel.readParcelable(UserGroupJson::class.java.classLoader)
        defaultFamilyMemberGroup = parcel.readParcelable(UserGroupJson::class.java.classLoader)
        defaultTenantGroup = parcel.readParcelable(UserGroupJson::class.java.classLoader)
        timeZone = parcel.readString()

    }

    override fun describeContents() = 0

    /**
     * The key is the enum constant's name in lowercase, "financial". A missing key counts as
     * disabled, the same as an explicit false.
     */
    fun isFinancialEnabled() = adminFeatures[FinancialFeatures.FINANCIAL.name.toLowerCase()] ?: false

    /**
     * Returns the name, or an empty string when name is null.
     */
    override fun toString() = name ?: ""

    override fun equals(other: Any?): Boolean {
        if (other !is CondoJson) return false
        return id == other.id
    }

    /**
     * Matches equals, which compares only id: two condos with null ids are equal and both take the
     * empty string's hash.
     */
    override fun hashCode() = id?.hashCode() ?: "".hashCode()

    companion object CREATOR : Parcelable.Creator<CondoJson> {
        override fun createFromParcel(parcel: Parcel): CondoJson {
            return CondoJson(parcel)
        }

        override fun newArray(size: Int): Array<CondoJson?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Booleans go out as 1 or 0, and the map goes out as its size followed by key and value pairs.
     * The group Parcelables are written in the order manager, admin, owner, family member, tenant,
     * which is the order the constructor reads them back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeParcelable(address, 0)
        out.writeString(propertyType)
        out.writeString(groupType)
        out.writeByte((if (deleted) 1 else 0).toByte())
        out.writeParcelable(settings, 0)
        out.writeInt(adminFeatures.size)
        for((key, value) in adminFeatures){
            val propertyValue = if (value) 1 else 0
            out.writeString(key)
            out.writeInt(propertyValue)
        }
        out.writeParcelable(defaultManagerGroup, flags)
        out.writeParcelable(defaultAdminGroup, flags)
        out.writeParcelable(defaultOwnerGroup, flags)
        out.writeParcelable(defaultFamilyMemberGroup, flags)
        out.writeParcelable(defaultTenantGroup, flags)
        out.writeString(timeZone)
    }

    /**
     * Case-insensitive, so "Alpha" sorts before "beta". Both names must be non-null, or the !!
     * throws.
     */
    override fun compareTo(other: CondoJson) = name!!.compareTo(other.name!!, ignoreCase = true)
}
