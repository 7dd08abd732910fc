/*
 * Declares the request and trustee-discussion calls through SolmeTiaApi's Retrofit: paged listing,
 * comments, categories, creation, category and status changes, attachment downloads and comment
 * attachment upload. Most paths are relative to the base URL, but the listing path starts with a
 * slash.
 */
package br.welvora.app.rest.api

import br.welvora.app.requests.RequestStatus
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.RequestAndComments
import br.welvora.app.rest.entities.RequestComment
import br.welvora.app.rest.entities.RequestPage
import br.welvora.app.rest.entities.discussion.trustee.category.Category
import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface RequestService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL. filter and search are always sent, even when empty. categoryId, userId and
     * condoId are left out when null, and userId defaults to null.
     */
    @GET("/api/v1/requests")
    fun getRequests(@Query("page") page: Int,
                    @Query("size") size: Int,
                    @Query("filter") filter : String,
                    @Query("search") search : String,
                    @Query("categoryId") categoryId: String?,
                    @Query("userId") userId: String? = null,
                    @Query("condoId") condoId: String?) : Observable<RequestPage>

    @GET("trusteeComment/{requestId}")
    fun getComments(@Path("requestId") requestId : String) : Observable<RequestAndComments>

    @GET("trusteeDiscussionCategory")
    fun getCategories() : Observable<List<Category>>

    /**
     * Uses the same endpoint as the overload above but adds allowCreation=true or
     * allowCreation=false to the query; the first overload sends no query at all.
     */
    @GET("trusteeDiscussionCategory")
    fun getCategories(@Query("allowCreation") allowCreation : Boolean) : Observable<List<Category>>

    @POST("trusteeDiscussion")
    fun create(@Body request : Request) : Observable<Request>

    @POST("trusteeComment/{requestId}/comments")
    fun comment(@Path("requestId") trusteeDiscussionId : String, @Body comment: RequestComment) : Observable<RequestComment>

    @PUT("trusteeDiscussion/{requestId}/category/{categoryId}")
    fun changeCategory(@Path("requestId") requestId:String, @Path("categoryId") categoryId:String, @Body request: String) : Observable<Request>

    @GET("trusteeDiscussion/download/{requestId}/{index}")
    fun downloadAttachment(@Path("requestId") requestId : String, @Path("index") index: Int) : Observable<ResponseBody>

    @GET("trusteeDiscussionCategory/download/{categoryId}")
    fun downloadDefaultAttachment(@Path("categoryId") categoryId : String) : Observable<ResponseBody>

    @GET("trusteeComment/download/{commentId}/{index}")
    fun downloadCommentAttachment(@Path("commentId") commentId : String, @Path("index") index: Int) : Observable<ResponseBody>

    /**
     * The RequestStatus body is serialized by the converter SolmeTiaApi configures; the reply is not
     * decoded.
     */
    @POST("trusteeDiscussion/{requestId}/status")
    fun changeStatus(@Path("requestId") requestId : String, @Body status: RequestStatus) : Observable<ResponseBody>

    /**
     * The part must carry its own form name and file name; the server's reply is decoded as
     * AttachmentJson.
     */
    @Multipart
    @POST("trusteeComment/uploadAttachment")
    fun uploadCommentAttachment(@Part file: MultipartBody.Part) : Observable<AttachmentJson>

    class Factory {
        companion object {
            fun create() : RequestService {
                return SolmeTiaApi.get().create(RequestService::class.java)
            }
        }
    }

}
