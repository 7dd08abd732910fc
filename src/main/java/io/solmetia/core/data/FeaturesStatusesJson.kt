/*
 * Holds thirteen on/off feature flags read from JSON, with unknown keys ignored, and moves them
 * through an Android Parcel as one byte per flag. The Parcel constructor and writeToParcel walk
 * the flags in the same fixed order. Adding, removing or reordering a flag must change both
 * together, or every later flag is read into the wrong field.
 */
package io.solmetia.core.data

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class FeaturesStatusesJson() : Parcelable {
	/**
	 * Every flag starts false, and a JSON payload that lacks a key leaves that default in place.
	 */
	var calendarActive = false
	var lobbyActive = false
	var cftvActive = false
	var trusteeDiscActive = false
	var discussionActive = false
	var documentsActive = false
	var neighborsActive = false
	var pollsActive = false
	var residentDiscussionActive = false
	var packageDeliveryActive = false
	var shiftLogsActive = false
	var assignmentsActive = false
	var alertsActive = false

	/**
	 * This constructor is private, so parcels become objects only through CREATOR. Only the byte 1
	 * reads as true; any other value reads as false.
	 */
	private constructor(parcel: Parcel) : this() {
		calendarActive = parcel.readByte() == 1.toByte()
		lobbyActive = parcel.readByte() == 1.toByte()
		cftvActive = parcel.readByte() == 1.toByte()
		trusteeDiscActive = parcel.readByte() == 1.toByte()
		discussionActive = parcel.readByte() == 1.toByte()
		documentsActive = parcel.readByte() == 1.toByte()
		neighborsActive = parcel.readByte() == 1.toByte()
		pollsActive = parcel.readByte() == 1.toByte()
		residentDiscussionActive = parcel.readByte() == 1.toByte()
		packageDeliveryActive = parcel.readByte() == 1.toByte()
		shiftLogsActive = parcel.readByte() == 1.toByte()
		assignmentsActive = parcel.readByte() == 1.toByte()
		alertsActive = parcel.readByte() == 1.toByte()
	}

	/**
	 * Writes 1 for true and 0 for false. For example, calendarActive true and lobbyActive false
	 * put 1 then 0 at the head of the parcel.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeByte(if (calendarActive) 1 else 0)
		out.writeByte(if (lobbyActive) 1 else 0)
		out.writeByte(if (cftvActive) 1 else 0)
		out.writeByte(if (trusteeDiscActive) 1 else 0)
		out.writeByte(if (discussionActive) 1 else 0)
		out.writeByte(if (documentsActive) 1 else 0)
		out.writeByte(if (neighborsActive) 1 else 0)
		out.writeByte(if (pollsActive) 1 else 0)
		out.writeByte(if (residentDiscussionActive) 1 else 0)
		out.writeByte(if (packageDeliveryActive) 1 else 0)
		out.writeByte(if (shiftLogsActive) 1 else 0)
		out.writeByte(if (assignmentsActive) 1 else 0)
		out.writeByte(if (alertsActive) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<FeaturesStatusesJson> {
		override fun createFromParcel(parcel: Parcel): FeaturesStatusesJson {
			return FeaturesStatusesJson(parcel)
		}

		override fun newArray(size: Int): Array<FeaturesStatusesJson?> {
			return arrayOfNulls(size)
		}
	}
}
