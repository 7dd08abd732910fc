/*
 * Describes one file attached to a resident discussion message, in a form Android can pass between
 * components. It serves the file through the Attachable interface, working out its display size
 * text and icon from the byte size and file extension through AttachmentUtils.
 */
package br.welvora.app.rest.entities.discussion.resident

import android.os.Parcelable

import br.welvora.app.util.AttachmentUtils

import io.solmetia.core.data.Attachable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class MessageAttachment(
    var id: String? = null,
    override var name: String = "",
    override var filenameExt: String = "",
    var size: Long = 0,
    var fullURL: String? = null,
    var extensionIconURL: String? = null,
    var residentDiscussionId: String? = null,
    var entityId: String? = null,
    override var fileUrl: String = ""
) : Parcelable, Attachable {
    // Always derived from size; assigned values are ignored.
    override var formattedSize: String
        get() = AttachmentUtils.getFormattedSize(size)
        set(value) {}

    /**
     * Looks up the file type for the extension and returns that type's drawable resource id, so
     * the icon follows any change to filenameExt.
     */
    override val fileIcon: Int
        get() = AttachmentUtils.getFileType(filenameExt).drawableResource
}
