/*
 * Parcelable comment with mutable, nullable fields that fills the Comment contract, links back to
 * its parent Message and never exposes attachments.
 */
package br.welvora.app.rest.entities.discussion.resident

import android.os.Parcelable
import br.welvora.app.comment.Comment
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.UserDataJson
import kotlinx.android.parcel.Parcelize

@Suppress("unused")
@Parcelize
data class MessageComment(
    override var id: String? = null,
    override var text: String? = null,
    override var generated: Boolean? = false,
    override var createdBy: UserDataJson? = null,
    override var creationDate: Long? = null,
    var updateDate: Long? = null,
    var discussion: Message? = null
) : Parcelable, Comment {
    /**
     * Strips a leading "[ " and trailing " ]" from text and capitalizes the rest, so "[ closed ]"
     * gives "Closed"; null text gives null.
     */
    override val status: String?
        get() = text?.removePrefix("[ ")?.removeSuffix(" ]")?.capitalize()
    override val attachables: List<Attachable>?
        get() = null
}
