/*
 * Carries a vehicle's license plate from JSON and across Parcels. As a data class, two instances
 * are equal when their plates are equal, and the Parcel form is just the one nullable string.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class VehicleJson(
    var licensePlate: String? = null ) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(licensePlate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VehicleJson> {
        override fun createFromParcel(parcel: Parcel): VehicleJson {
            return VehicleJson(parcel)
        }

        override fun newArray(size: Int): Array<VehicleJson?> {
            return arrayOfNulls(size)
        }
    }
}
