/*
 * Calls ViewersService to list the viewers of a content item, record a view and count views, and
 * returns each outcome as a Result. Listing passes through safeApiCall into fetchViewers, which
 * awaits the response and turns either a failed status or a missing body into an IOException.
 * Recording a view reports the response's success flag, and counting hands the awaited response to
 * simpleApiCall.
 */
package io.solmetia.core.data.viewers

import io.solmetia.core.data.Result
import io.solmetia.core.data.api.ViewersService
import io.solmetia.core.util.http.safeApiCall
import io.solmetia.core.util.http.simpleApiCall
import java.io.IOException

class ViewersRemoteDataSource(
    private val service: ViewersService
) {

    companion object {
        const val CONTENT_TYPE_MESSAGES = "messages"
        const val CONTENT_TYPE_ANNOUNCEMENTS = "announcements"
        const val CONTENT_TYPE_REQUESTS = "requests"
        /**
         * Both templates are filled with format(code, message). For example, code 404 with message
         * Not Found gives "Not possible to load the viewers 404 Not Found".
         */
        const val VIEW_ERROR_MESSAGE = "Not possible to update the content as viewed %d %s"
        const val GET_ERROR_MESSAGE = "Not possible to load the viewers %d %s"
        /**
         * Page size used when a caller leaves out perPage.
         */
        const val PER_PAGE = 250
    }

    suspend fun listViewers(
        contentType: String,
        contentId: String,
        page: Int,
        perPage: Int = PER_PAGE
    ): Result<List<io.solmetia.core.data.viewers.Viewer>> =
        safeApiCall({ fetchViewers(contentType, contentId, page, perPage) }, GET_ERROR_MESSAGE)

    private suspend fun fetchViewers(
        contentType: String,
        contentId: String,
        page: Int,
        perPage: Int
    ): Result<List<io.solmetia.core.data.viewers.Viewer>> {
        // await suspends until the deferred call completes, so the response is read only after it
        // arrives.
        val response = service.getViewers(
            contentType,
            contentId,
            page,
            perPage
        ).await()

        // A successful status still produces an Error when the body or its content is null. That
        // Error uses the same message as a failed status.
        if (response.isSuccessful) {
            val page = response.body()?.content
            return if (page == null) Result.Error(
                IOException(
                    GET_ERROR_MESSAGE.format(
                        response.code(), response.message()
                    )
                )
            ) else Result.Success(page)
        }

        return Result.Error(
            IOException(
                GET_ERROR_MESSAGE.format(
                    response.code(), response.message()
                )
            )
        )
    }

    /**
     * A non-successful status comes back as Success(false), not as an Error, so callers must check
     * the Boolean.
     */
    suspend fun view(condoId: String, contentId: String, contentType: String) =
        safeApiCall(
            call = {
                val userView = UserView(condoId, contentId, contentType)
                val response = service.view(userView).await()

                Result.Success(response.isSuccessful)
            },
            errorMessage = VIEW_ERROR_MESSAGE
        )

    /**
     * The awaited response goes straight to simpleApiCall, so this method does no null-body check
     * of its own.
     */
    suspend fun getViewersCount(
        contentType: String,
        contentId: String
    ): Result<ViewersCount> {
        return simpleApiCall(
            call = { service.getViewersCount(contentType, contentId).await() },
            errorMessage = "Unable to get viewers count"
        )
    }
}
