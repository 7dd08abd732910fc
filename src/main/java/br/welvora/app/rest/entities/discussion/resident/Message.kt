package br.welvora.app.rest.entities.discussion.resident

import android.os.Parcelable

import br.welvora.app.rest.entities.LinkDataJson

import io.solmetia.core.data.UserDataJson

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only primary-constructor properties. Every property has a default, so Jackson
 * can build it through the no-argument constructor.
 */
@Parcelize
data class Message(
    var id: String? = null,
    var archived: Boolean = false,
    var attachments: List<MessageAttachment> = mutableListOf(),
    var title: String = "",
    var text: String = "",
    var createdBy: UserDataJson = UserDataJson(),
    var creationDate: Long = 0,
    var updateDate: Long = 0,
    var protocolNumber: String? = null,
    var observation: String? = null,
    var acceptConversation: Boolean = false,
    var recipient: UserDataJson? = null,
    var categoryId: String? = null,
    var categoryName: String? = null,
    var links: List<LinkDataJson>? = null,
    var numberOfComments: Long = 0
) : Parcelable
