/*
 * Carries one feature and permission pair plus an optional featureEntity string. Jackson reads it
 * from JSON, skipping unknown keys and leaving out null properties when writing. It also crosses
 * Android component boundaries as a Parcelable. The parcel holds three nullable strings: feature
 * name, permission name, then featureEntity.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import org.codehaus.jackson.map.annotate.JsonSerialize

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
class FeaturePermissionJson() : Parcelable {
    var feature: Feature? = null
    var permission: Permission? = null
    var featureEntity: String? = null

    constructor(parcel: Parcel) : this() {
        // writeToParcel writes null for an unset feature or permission
        feature = parcel.readString()?.let { Feature.valueOf(it) }
        permission = parcel.readString()?.let { Permission.valueOf(it) }
        featureEntity = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The name is written rather than the value, so the reading constructor can rebuild it
        // with valueOf and keep null as null.
        parcel.writeString(feature?.name)
        parcel.writeString(permission?.name)
        parcel.writeString(featureEntity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeaturePermissionJson> {
        override fun createFromParcel(parcel: Parcel): FeaturePermissionJson {
            return FeaturePermissionJson(parcel)
        }

        override fun newArray(size: Int): Array<FeaturePermissionJson?> {
            return arrayOfNulls(size)
        }
    }
}
