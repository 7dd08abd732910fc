/*
 * Holds notification preferences and moves them between Android components as a Parcelable.
 * writeToParcel stores the email flag as a byte, the two discussion settings as nested parcelables
 * and the six periods as enum names. The parcel constructor reads them back in the same order, so
 * both sides must change together.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

class NotificationSettingsJson(
        val byEmail: Boolean,
        val trusteeDiscussion: TrusteeSettingsJson,
        val residentDiscussion: ResidentSettingsJson,
        val alert: NotificationPeriodJson,
        val calendar: NotificationPeriodJson,
        val regularEventCancel: NotificationPeriodJson,
        val eventConfirmation: NotificationPeriodJson,
        val poll: NotificationPeriodJson,
        val newsletter: NotificationPeriodJson
    ) : Parcelable {

    /**
     * The flag is written as 1 or 0, so any nonzero byte reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable(TrusteeSettingsJson::class.java.classLoader),
        parcel.readParcelable(ResidentSettingsJson::class.java.classLoader),
        NotificationPeriodJson.valueOf(parcel.readString()),
        NotificationPeriodJson.valueOf(parcel.readString()),
        NotificationPeriodJson.valueOf(parcel.readString()),
        NotificationPeriodJson.valueOf(parcel.readString()),
        NotificationPeriodJson.valueOf(parcel.readString()),
        NotificationPeriodJson.valueOf(parcel.readString())
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (byEmail) 1 else 0)
        parcel.writeParcelable(trusteeDiscussion, flags)
        parcel.writeParcelable(residentDiscussion, flags)
        // The enum name is written here. For these constants it equals technicalName, so daily,
        // for example, writes "daily".
        parcel.writeString(alert.name)
        parcel.writeString(calendar.name)
        parcel.writeString(regularEventCancel.name)
        parcel.writeString(eventConfirmation.name)
        parcel.writeString(poll.name)
        parcel.writeString(newsletter.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationSettingsJson> {
        override fun createFromParcel(parcel: Parcel): NotificationSettingsJson {
            return NotificationSettingsJson(parcel)
        }

        override fun newArray(size: Int): Array<NotificationSettingsJson?> {
            return arrayOfNulls(size)
        }
    }

}
