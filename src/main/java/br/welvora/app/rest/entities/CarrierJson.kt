package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * A package carrier. One typed by hand is sent with a null id.
 */
data class CarrierJson(
    val id: String?,
    val name: String,
    val condoId: String?
): Parcelable {
    /**
     * Lists and text fields show only the carrier name.
     */
    override fun toString(): String {
        return name
    }

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(this@CarrierJson.id)
            writeString(this@CarrierJson.name)
            writeString(this@CarrierJson.condoId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarrierJson> {
        override fun createFromParcel(parcel: Parcel): CarrierJson {
            return CarrierJson(parcel)
        }

        override fun newArray(size: Int): Array<CarrierJson?> {
            return arrayOfNulls(size)
        }
    }
}
