/*
 * Carries two NotificationPeriodJson choices through Android Parcels, one for new discussions and
 * one for replies. The parcel constructor must read them in the same order that writeToParcel
 * writes them.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

class TrusteeSettingsJson(
    var newDiscussion: NotificationPeriodJson,
    var replyDiscussion: NotificationPeriodJson
) : Parcelable {
    /**
     * A null string or a name with no matching constant throws here, since neither !! nor valueOf
     * accepts it.
     */
    constructor(parcel: Parcel) : this(NotificationPeriodJson.valueOf(parcel.readString()!!), NotificationPeriodJson.valueOf(parcel.readString()!!))

    // Written as names so the parcel constructor can read them back with valueOf
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(newDiscussion.name)
        parcel.writeString(replyDiscussion.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrusteeSettingsJson> {
        override fun createFromParcel(parcel: Parcel): TrusteeSettingsJson {
            return TrusteeSettingsJson(parcel)
        }

        override fun newArray(size: Int): Array<TrusteeSettingsJson?> {
            return arrayOfNulls(size)
        }
    }
}
