/*
 * Holds one shift log entry and lets it pass between Android components as a Parcelable.
 * writeToParcel writes the seven fields in declaration order, and the Parcel constructor reads
 * them back in that same order. Adding, removing or reordering a field means changing both
 * together, or later fields are read from the wrong bytes.
 */
package br.welvora.app.rest.entities.shiftlogs

import android.os.Parcel
import android.os.Parcelable

import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.shiftlogs.list.ShiftLogsListFragment

import io.solmetia.core.data.UserDataJson

data class ShiftLogsJson(
        var id: String?,
        var createdBy: UserDataJson?,
        var creationDate: Long?,
        var text: String?,
        var priority: ShiftLogsListFragment.LogPriority?,
        var censored: Boolean?,
        var attachments: List<AttachmentJson>?) : Parcelable {
    /**
     * The nullable Long, priority and Boolean go through readValue, which gives back null where
     * null was written; the safe cast turns a value of another type into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(UserDataJson::class.java.classLoader),
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString(),
            parcel.readValue(ShiftLogsListFragment.LogPriority::class.java.classLoader) as? ShiftLogsListFragment.LogPriority,
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.createTypedArrayList(AttachmentJson.CREATOR)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(createdBy, flags)
        parcel.writeValue(creationDate)
        parcel.writeString(text)
        parcel.writeValue(priority)
        parcel.writeValue(censored)
        // A typed list lets createTypedArrayList rebuild it with AttachmentJson.CREATOR, and a
        // null list reads back as null.
        parcel.writeTypedList(attachments)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShiftLogsJson> {
        override fun createFromParcel(parcel: Parcel): ShiftLogsJson {
            return ShiftLogsJson(parcel)
        }

        override fun newArray(size: Int): Array<ShiftLogsJson?> {
            return arrayOfNulls(size)
        }
    }
}
