/*
 * Declares the Retrofit calls for assignments: listing by a filter, create, update and delete,
 * plus comments and their attachments. Each call returns an RxJava Observable, so a request runs
 * only when subscribed. A comment attachment is uploaded as one multipart part and answered with
 * an AssignmentAttachment. Downloads come back as raw ResponseBody streams, addressed by the
 * parent id and an attachment index.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.Assignment
import br.welvora.app.rest.entities.AssignmentAttachment
import br.welvora.app.rest.entities.AssignmentComment

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface AssignmentService {
    @GET("assignment")
    fun getAssignments(@Query("filterBy") filterBy: String): Observable<List<Assignment>>

    @POST("assignment")
    fun create(@Body assignment: Assignment): Observable<Assignment>

    /**
     * Unlike delete, update carries no id in the path, so which record changes can only come from
     * the Assignment body.
     */
    @PUT("assignment")
    fun update(@Body assignment: Assignment): Observable<Assignment>

    @DELETE("assignment/{assignmentId}")
    fun delete(@Path("assignmentId") assignmentId: String): Observable<Assignment>

    @Multipart
    @POST("assignment/comment/uploadAttachment")
    fun uploadCommentAttachment(@Part file: MultipartBody.Part): Observable<AssignmentAttachment>

    @GET("assignment/comment/{assignmentId}")
    fun getComments(@Path("assignmentId") assignmentId: String): Observable<List<AssignmentComment>>

    @POST("assignment/comment/{assignmentId}")
    fun addComment(@Path("assignmentId") assignmentId: String, @Body comment: AssignmentComment): Observable<AssignmentComment>

    /**
     * The index picks one attachment of the assignment. The body is returned unparsed for the
     * caller to read or save.
     */
    @GET("assignment/download/{assignmentId}/{index}")
    fun downloadAttachment(@Path("assignmentId") assignmentId: String, @Path("index") index: Int): Observable<ResponseBody>

    @GET("assignment/comment/view/{commentId}/{index}")
    fun downloadCommentAttachment(@Path("commentId") commentId: String, @Path("index") index: Int): Observable<ResponseBody>

    class Factory {
        companion object {
            fun create(): AssignmentService = SolmeTiaApi.get().create(AssignmentService::class.java)
        }
    }
}
