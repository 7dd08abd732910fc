package br.welvora.app.rest.entities

import com.google.gson.annotations.SerializedName

/**
 * The comments of one request, as GET trusteeComment/{requestId} returns them.
 */
data class RequestAndComments(
        @SerializedName("trusteeComments")
        var comments: List<RequestComment> = emptyList()
)
