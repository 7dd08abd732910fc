/*
 * A named package location that crosses Parcels as two strings, id then name, read back in the
 * same order; toString returns only the name.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

data class PackageLocationJson(
    val id: String?,
    val name: String
): Parcelable {
    override fun toString(): String {
        return name
    }

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(this@PackageLocationJson.id)
            writeString(this@PackageLocationJson.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageLocationJson> {
        override fun createFromParcel(parcel: Parcel): PackageLocationJson {
            return PackageLocationJson(parcel)
        }

        override fun newArray(size: Int): Array<PackageLocationJson?> {
            return arrayOfNulls(size)
        }
    }


}
