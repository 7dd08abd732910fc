/*
 * Retrofit interface that lists who viewed a piece of content, counts those viewers and records a
 * new view. Content is addressed by type and id in the path. Each call is wrapped in Response, so
 * the caller can read the HTTP status and error body instead of only a decoded body. Factory
 * builds it from SolmeTiaApi.get().
 */
package io.solmetia.core.data.api

import io.solmetia.core.data.Page
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.viewers.UserView
import io.solmetia.core.data.viewers.Viewer
import io.solmetia.core.data.viewers.ViewersCount
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ViewersService {

    /**
     * Paged request: page and size go out as query parameters and the result arrives as a Page of
     * Viewer.
     */
    @GET("/api/v1/content/{contentType}/{contentId}/viewers")
    fun getViewers(
            @Path("contentType") contentType: String,
            @Path("contentId") contentId: String,
            @Query("page") page: Int,
            @Query("size") size: Int
    ): Deferred<Response<Page<Viewer>>>

    @GET("/api/v1/content/{contentType}/{contentId}/viewers/count")
    fun getViewersCount(
            @Path("contentType") contentType: String,
            @Path("contentId") contentId: String
    ): Deferred<Response<ViewersCount>>

    /**
     * Response<Void> carries no body, so only the status tells whether the view was recorded.
     */
    @PUT("/api/v1/content/viewer")
    fun view(
            @Body view: UserView
    ): Deferred<Response<Void>>

    class Factory {
        companion object {
            fun create(): ViewersService{
                return SolmeTiaApi.get().create(ViewersService::class.java)
            }
        }
    }
}
