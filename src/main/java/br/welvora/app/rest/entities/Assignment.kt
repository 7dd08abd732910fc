/*
 * Holds an assignment as a mutable data class and derives its status from the done, in-process and
 * due-date fields. It is Parcelable, so it can be passed in Android Bundles and Intents. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them, and the
 * CREATOR companion passes that constructor to Android when unparceling.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable
import br.welvora.app.assignments.AssignmentStatus
import java.util.Date

data class Assignment(
    var id: String? = null,
    var category: String? = null,
    var attachments: List<AssignmentAttachment>? = emptyList(),
    var title: String? = null,
    var text: String? = null,
    var isPublic: Boolean = false,
    var inProcess: Boolean = false,
    var isDone: Boolean = false,
    var dueDate: Long? = null,
    var doneDate: Long? = null,
    var reminderDate: Long? = null,
    var dayPeriodicity: Int = 0,
    var creationDate: Long? = null,
    var updateDate: Long? = null
) : Parcelable {

    /**
     * Nullable Longs go through readValue and writeValue so that null survives the round trip, and
     * each Boolean takes one byte. Reordering any field requires the same change in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(AssignmentAttachment),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readInt(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long
    )

    /**
     * Precedence is done, then in-process, then late. With isDone and inProcess false, a dueDate
     * one hour in the past gives LATE, while a null dueDate gives FUTURE.
     */
    fun getStatus(): AssignmentStatus {
        if (isDone) {
            return AssignmentStatus.DONE
        } else if (inProcess) {
            return AssignmentStatus.CURRENT
        } else if (dueDate != null && Date(dueDate ?: 0L).before(Date())) {
            return AssignmentStatus.LATE
        } else {
            return AssignmentStatus.FUTURE
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(category)
        // This must pair with createTypedArrayList in the Parcel constructor, which needs
        // AssignmentAttachment to be Parcelable.
        parcel.writeTypedList(attachments)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeByte(if (isPublic) 1 else 0)
        parcel.writeByte(if (inProcess) 1 else 0)
        parcel.writeByte(if (isDone) 1 else 0)
        parcel.writeValue(dueDate)
        parcel.writeValue(doneDate)
        parcel.writeValue(reminderDate)
        // dayPeriodicity is non-null, so it is written as a plain int and read back with readInt.
        parcel.writeInt(dayPeriodicity)
        parcel.writeValue(creationDate)
        parcel.writeValue(updateDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Assignment> {
        override fun createFromParcel(parcel: Parcel): Assignment {
            return Assignment(parcel)
        }

        override fun newArray(size: Int): Array<Assignment?> {
            return arrayOfNulls(size)
        }
    }
}
