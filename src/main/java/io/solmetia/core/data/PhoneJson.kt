/*
 * Wraps one nullable phone number string for JSON reading, ignoring unknown keys, and for Parcel
 * transport. @JvmOverloads also gives Java callers a no-argument constructor. The parcel holds
 * only the number string, and data class equality compares that number.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PhoneJson @JvmOverloads constructor(var number: String? = null) : Parcelable {
	constructor(parcel: Parcel) : this(parcel.readString())

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(number)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PhoneJson> {
		override fun createFromParcel(parcel: Parcel): PhoneJson {
			return PhoneJson(parcel)
		}

		override fun newArray(size: Int): Array<PhoneJson?> {
			return arrayOfNulls(size)
		}
	}
}
