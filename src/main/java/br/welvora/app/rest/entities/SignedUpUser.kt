/*
 * Describes a user created by sign-up, with id, condo, email and the linkedToAssociaAccount flag,
 * parcelled so it can pass between Android components.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

data class SignedUpUser(
    val id: String,
    val condo: String,
    val email: String,
    val linkedToAssociaAccount: Boolean
): Parcelable {

    /**
     * Reads the strings in the order writeToParcel writes them; the flag is stored as one byte, 1
     * or 0, and any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(condo)
        parcel.writeString(email)
        parcel.writeByte(if (linkedToAssociaAccount) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignedUpUser> {
        override fun createFromParcel(parcel: Parcel): SignedUpUser {
            return SignedUpUser(parcel)
        }

        override fun newArray(size: Int): Array<SignedUpUser?> {
            return arrayOfNulls(size)
        }
    }
}
