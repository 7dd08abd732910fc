/*
 * Holds a postal address whose fields are all nullable strings. Jackson maps it from JSON and
 * skips unknown fields, and it travels between Android components as a Parcelable that CondoJson
 * nests.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class CondoAddressJson() : Parcelable {

    var street: String? = null
    var number: String? = null
    var neighborhood: String? = null
    var city: String? = null
    var state: String? = null
    var country: String? = null
    var zipCode: String? = null

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A null field survives the
     * round trip, but reordering either side would put every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        street = parcel.readString()
        number = parcel.readString()
        neighborhood = parcel.readString()
        city = parcel.readString()
        state = parcel.readString()
        country = parcel.readString()
        zipCode = parcel.readString()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(street)
        out.writeString(number)
        out.writeString(neighborhood)
        out.writeString(city)
        out.writeString(state)
        out.writeString(country)
        out.writeString(zipCode)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CondoAddressJson> {
        override fun createFromParcel(parcel: Parcel): CondoAddressJson {
            return CondoAddressJson(parcel)
        }

        override fun newArray(size: Int): Array<CondoAddressJson?> {
            return arrayOfNulls(size)
        }
    }
}
