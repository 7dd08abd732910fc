/*
 * Holds a resident's notification periods for new discussions and for discussion replies,
 * parcelled as the names of the enum constants.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

class ResidentSettingsJson(var newDiscussion: NotificationPeriodJson,
                           var replyDiscussion: NotificationPeriodJson) : Parcelable {

    /**
     * Reads the names in the order writeToParcel wrote them; a name that matches no
     * NotificationPeriodJson constant makes valueOf throw IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
            NotificationPeriodJson.valueOf(parcel.readString()),
            NotificationPeriodJson.valueOf(parcel.readString())) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(newDiscussion.name)
        parcel.writeString(replyDiscussion.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResidentSettingsJson> {
        override fun createFromParcel(parcel: Parcel): ResidentSettingsJson {
            return ResidentSettingsJson(parcel)
        }

        override fun newArray(size: Int): Array<ResidentSettingsJson?> {
            return arrayOfNulls(size)
        }
    }
}
