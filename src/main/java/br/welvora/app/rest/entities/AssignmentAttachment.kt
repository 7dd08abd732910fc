/*
 * Holds one file attached to an assignment and lets it pass through Android Parcels while serving
 * as an Attachable. The Parcel constructor and writeToParcel must handle the five fields in the
 * same order, and CREATOR links them for the platform. The extension, formatted size and icon are
 * computed from extension and size on every read rather than stored.
 */
package br.welvora.app.rest.entities

import android.os.Parcel
import android.os.Parcelable

import br.welvora.app.util.AttachmentUtils

import io.solmetia.core.data.Attachable

data class AssignmentAttachment(override var name: String,
                                override val fileUrl: String,
                                var extension: String,
                                var size: Long,
                                var key: String) : Parcelable, Attachable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, and any null string throws on
     * the !! assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!)

    // Derived from extension; assignments are ignored
    override var filenameExt: String
        get() = extension
        set(value) {}

    // Derived from size; assignments are ignored
    override var formattedSize: String
        get() = AttachmentUtils.getFormattedSize(size)
        set(value) {}

    /**
     * Looked up from the extension through AttachmentUtils on each access, so changing extension
     * also changes the icon.
     */
    override val fileIcon: Int
        get() = AttachmentUtils.getFileType(extension).drawableResource

    /**
     * The write order must match the Parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(fileUrl)
        parcel.writeString(extension)
        parcel.writeLong(size)
        parcel.writeString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssignmentAttachment> {
        override fun createFromParcel(parcel: Parcel): AssignmentAttachment {
            return AssignmentAttachment(parcel)
        }

        override fun newArray(size: Int): Array<AssignmentAttachment?> {
            return arrayOfNulls(size)
        }
    }
}
