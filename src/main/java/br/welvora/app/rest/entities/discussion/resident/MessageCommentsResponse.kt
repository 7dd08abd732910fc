/*
 * Parcelable pairing of one Message with its comments; either may be null.
 */
package br.welvora.app.rest.entities.discussion.resident

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MessageCommentsResponse(
    var discussion: Message? = null,
    var comments: List<MessageComment>? = null
) : Parcelable
