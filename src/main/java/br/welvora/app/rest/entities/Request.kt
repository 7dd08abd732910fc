package br.welvora.app.rest.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.solmetia.core.data.UserDataJson
import kotlinx.android.parcel.Parcelize

/**
 * A trustee discussion as the requests screens and RequestService carry it (Gson). Dates are
 * epoch milliseconds. TrusteeDiscussionJson.toRequest() fills every field.
 */
@Parcelize
data class Request(
        var id: String? = null,
        var status: String? = null,
        var statusTechnicalName: String? = null,
        @SerializedName("pictureURLs")
        var pictureUrls: List<String>? = null,
        var title: String? = null,
        var text: String? = null,
        var protocolNumber: String? = null,
        var createdBy: UserDataJson? = null,
        var createdInNameOf: UserDataJson? = null,
        var creationDate: Long? = null,
        var updateDate: Long? = null,
        var categoryId: String? = null,
        var categoryName: String? = null,
        var entityFilterId: String? = null,
        var attachments: List<AttachmentJson>? = null,
        var links: List<LinkDataJson>? = null,
        var categoryReadOnly: Boolean = false,
        var numberOfComments: Long = 0,
        var categoryAlias: String? = null
) : Parcelable
