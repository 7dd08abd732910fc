/*
 * Four privacy visibility flags that cross Parcels as one byte each, in the order address,
 * telephone, email, list visibility.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

data class PrivacySettingsJson(
        var showAddress: Boolean,
        var showTelephone: Boolean,
        var showEmail: Boolean,
        var showOnList: Boolean
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()) {
    }

    /**
     * The write order must match the constructor's reads; swapping two lines would silently swap
     * those two settings after unparceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (showAddress) 1 else 0)
        parcel.writeByte(if (showTelephone) 1 else 0)
        parcel.writeByte(if (showEmail) 1 else 0)
        parcel.writeByte(if (showOnList) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrivacySettingsJson> {
        override fun createFromParcel(parcel: Parcel): PrivacySettingsJson {
            return PrivacySettingsJson(parcel)
        }

        override fun newArray(size: Int): Array<PrivacySettingsJson?> {
            return arrayOfNulls(size)
        }
    }


}
