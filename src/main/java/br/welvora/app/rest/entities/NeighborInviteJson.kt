/*
 * Holds one neighbor invitation and carries it between Android components as a Parcelable. The
 * parcel constructor reads the eleven fields back in exactly the order writeToParcel writes them,
 * so any field that is added, removed or moved must change on both sides together. Status travels
 * as its enum name, and dates as serialized values. Equality and hash use only id.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

import io.solmetia.core.data.UserDataJson

import java.util.Date

data class NeighborInviteJson(
        var id: String?,
        var creationDate: Date?,
        var email: String?,
        var message: String?,
        var condoId: String?,
        var status: NeighborInviteStatus?,
        var createdBy: UserDataJson?,
        var reviewedBy: UserDataJson?,
        var reason: String?,
        var reviewDate: Date?,
        var invitee: InviteeJson? )
    : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readSerializable() as Date?,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()?.let { NeighborInviteStatus.valueOf(it) },
            parcel.readParcelable(UserDataJson::class.java.classLoader),
            parcel.readParcelable(UserDataJson::class.java.classLoader),
            parcel.readString(),
            parcel.readSerializable() as Date?,
            parcel.readParcelable(UserDataJson::class.java.classLoader)) {
    }

    /**
     * Builds a new outgoing invite. Only email and message are set, and status starts as SENT. The
     * id, dates, users, condo, reason and invitee all stay null.
     */
    constructor(email:String, message:String)
            :this(null,null,email,message,null,NeighborInviteStatus.SENT,null,null,null,null,null){
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeSerializable(creationDate)
        parcel.writeString(email)
        parcel.writeString(message)
        parcel.writeString(condoId)
        // A null status is written as a null string, and the reading side turns that back into
        // null instead of calling valueOf.
        parcel.writeString(status?.name)
        parcel.writeParcelable(createdBy, flags)
        parcel.writeParcelable(reviewedBy, flags)
        parcel.writeString(reason)
        parcel.writeSerializable(reviewDate)
        parcel.writeParcelable(invitee, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only id is compared, so two invites with a null id count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return id == (other as NeighborInviteJson).id
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    companion object CREATOR : Parcelable.Creator<NeighborInviteJson> {
        override fun createFromParcel(parcel: Parcel): NeighborInviteJson {
            return NeighborInviteJson(parcel)
        }

        override fun newArray(size: Int): Array<NeighborInviteJson?> {
            return arrayOfNulls(size)
        }
    }
}
