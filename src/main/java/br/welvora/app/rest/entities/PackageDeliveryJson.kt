/*
 * Holds one delivered package's record (recipient, status, tracking id, carrier, location, notes,
 * signature link, creation time and creator) and moves it across Android Parcels. writeToParcel
 * writes the ten fields in constructor order, and the Parcel constructor reads them back in that
 * same order. CREATOR rebuilds instances through that constructor, so any field that is added or
 * reordered must be changed on both sides together.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

import io.solmetia.core.data.UserDataJson

data class PackageDeliveryJson(
    var id: String?,
    var recipient: UserDataJson?,
    var status: PackageDeliveryStatus?,
    var trackingId: String?,
    var carrier: CarrierJson?,
    var location: PackageLocationJson?,
    var notes: String?,
    var signatureUrl: String?,
    var creationDate: Long?,
    var createdBy: UserDataJson?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(UserDataJson::class.java.classLoader),
        parcel.readString()?.let { PackageDeliveryStatus.valueOf(it) },
        parcel.readString(),
        parcel.readParcelable(CarrierJson::class.java.classLoader),
        parcel.readParcelable(PackageLocationJson::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readParcelable<UserDataJson>(UserDataJson::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // run makes the Parcel the receiver, so the fields are qualified with
        // this@PackageDeliveryJson.
        dest.run {
            writeString(this@PackageDeliveryJson.id)
            writeParcelable(this@PackageDeliveryJson.recipient, flags)
            writeString(this@PackageDeliveryJson.status?.name)
            writeString(this@PackageDeliveryJson.trackingId)
            writeParcelable(this@PackageDeliveryJson.carrier, flags)
            writeParcelable(this@PackageDeliveryJson.location, flags)
            writeString(this@PackageDeliveryJson.notes)
            writeString(this@PackageDeliveryJson.signatureUrl)
            writeValue(this@PackageDeliveryJson.creationDate)
            writeParcelable(this@PackageDeliveryJson.createdBy, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageDeliveryJson> {
        override fun createFromParcel(parcel: Parcel): PackageDeliveryJson {
            return PackageDeliveryJson(parcel)
        }

        override fun newArray(size: Int): Array<PackageDeliveryJson?> {
            return arrayOfNulls(size)
        }
    }


}
