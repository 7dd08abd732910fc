/*
 * Wraps a sign-up reply, made of an integer status and the SignedUpUser it concerns, so that it
 * can be passed through Android Parcels.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

data class AssociaSignUpResponse(
        val status: Int,
        val data: SignedUpUser
): Parcelable {
    /**
     * Reads status and then data, matching writeToParcel. A null user in the parcel throws on the
     * !! assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readParcelable(SignedUpUser::class.java.classLoader)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssociaSignUpResponse> {
        override fun createFromParcel(parcel: Parcel): AssociaSignUpResponse {
            return AssociaSignUpResponse(parcel)
        }

        override fun newArray(size: Int): Array<AssociaSignUpResponse?> {
            return arrayOfNulls(size)
        }
    }
}
