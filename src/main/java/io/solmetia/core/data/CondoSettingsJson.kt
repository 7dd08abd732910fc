/*
 * Holds per-condo Boolean toggles that CondoJson nests, mapped by Jackson and carried as a
 * Parcelable. Jackson builds the object through the no-arg constructor and sets only the fields
 * present in the JSON. Absent fields keep their defaults: the first three are true and the last
 * two are false.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class CondoSettingsJson() : Parcelable {
    var authToDateUnlimitedEnable: Boolean = true
    var authCarEnable: Boolean = true
    var signatureRequiredForPackagePickup: Boolean = true
    var carRequestEnabled: Boolean = false
    var discoverEnabled: Boolean = false

    /**
     * Each flag takes one byte in the same fixed order that writeToParcel uses. Only a byte of 1
     * reads as true, so any other value gives false. Adding a flag means adding it at the same
     * position on both sides.
     */
    private constructor(parcel: Parcel) : this() {
        authToDateUnlimitedEnable = parcel.readByte().toInt() == 1
        authCarEnable = parcel.readByte().toInt() == 1
        signatureRequiredForPackagePickup = parcel.readByte().toInt() == 1
        carRequestEnabled = parcel.readByte().toInt() == 1
        discoverEnabled = parcel.readByte().toInt() == 1
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeByte((if (authToDateUnlimitedEnable) 1 else 0).toByte())
        out.writeByte((if (authCarEnable) 1 else 0).toByte())
        out.writeByte((if (signatureRequiredForPackagePickup) 1 else 0).toByte())
        out.writeByte((if (carRequestEnabled) 1 else 0).toByte())
        out.writeByte((if (discoverEnabled) 1 else 0).toByte())
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CondoSettingsJson> {
        override fun createFromParcel(parcel: Parcel): CondoSettingsJson {
            return CondoSettingsJson(parcel)
        }

        override fun newArray(size: Int): Array<CondoSettingsJson?> {
            return arrayOfNulls(size)
        }
    }
}
