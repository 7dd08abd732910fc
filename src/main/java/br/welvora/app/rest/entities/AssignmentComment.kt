/*
 * Represents a comment on an assignment, with its text, author, timestamp, attachments and a
 * status change, as a Parcelable that fulfils the Comment interface. The nullable Long and Boolean
 * fields go through writeValue and readValue so that null survives the round trip. The attachment
 * list reuses AssignmentAttachment's CREATOR. The Parcel constructor must mirror the field order
 * of writeToParcel exactly.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

import br.welvora.app.comment.Comment

import io.solmetia.core.data.Attachable
import io.solmetia.core.data.UserDataJson

data class AssignmentComment(override var id: String? = null,
                             var attachments: List<AssignmentAttachment>? = emptyList(),
                             override var text: String? = null,
                             override var createdBy: UserDataJson? = null,
                             override var creationDate: Long? = null,
                             override var generated: Boolean? = null,
                             var previousStatus: String? = null,
                             var newStatus: String? = null
) :
        Parcelable, Comment {

    /**
     * A null attachment list written by writeTypedList comes back as null here, not as the empty
     * default. The as? casts yield null when the stored value was null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createTypedArrayList(AssignmentAttachment.CREATOR),
            parcel.readString(),
            parcel.readParcelable(UserDataJson::class.java.classLoader),
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readString(),
            parcel.readString()
    )

    /**
     * Comment's status reports the status after the change. previousStatus is not exposed through
     * the interface.
     */
    override val status: String?
        get() = newStatus

    /**
     * Exposes the attachments as Attachable without copying, so a null list stays null.
     */
    override val attachables: List<Attachable>?
        get() = attachments

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeTypedList(attachments)
        parcel.writeString(text)
        parcel.writeParcelable(createdBy, flags)
        parcel.writeValue(creationDate)
        parcel.writeValue(generated)
        parcel.writeString(previousStatus)
        parcel.writeString(newStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssignmentComment> {
        override fun createFromParcel(parcel: Parcel): AssignmentComment {
            return AssignmentComment(parcel)
        }

        override fun newArray(size: Int): Array<AssignmentComment?> {
            return arrayOfNulls(size)
        }
    }
}
