/*
 * Declares the Retrofit endpoints for shift logs: multipart attachment upload, paged listing with
 * optional search, raw attachment download, posting a log and censoring one. The nested Factory
 * builds the implementation from whatever SolmeTiaApi.get() returns.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.shiftlogs.ShiftLogsJson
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

interface ShiftLogsService {

    @Multipart
    @POST("shift-logs/upload-attachment")
    fun uploadAttachment(@Part file: MultipartBody.Part): Observable<AttachmentJson>

    /**
     * searchFor is nullable, and Retrofit leaves out a query parameter whose value is null, so
     * passing null lists without a filter.
     */
    @GET("shift-logs")
    fun getShiftLogs(
        @Query("page") page: Int,
        @Query("perPage") perPage: Int,
        @Query("searchFor") searchFor: String?
    )
            : Observable<List<ShiftLogsJson>>

    /**
     * The attachment index is sent as a string path segment.
     */
    @GET("shift-logs/download/{shiftLogId}/{attachmentIndex}")
    fun download(@Path("shiftLogId") shiftLogId: String, @Path("attachmentIndex") attachmentIndex: String): Observable<ResponseBody>

    @POST("shift-logs")
    fun postShiftLog(@Body shiftLogsJson: ShiftLogsJson): Observable<ShiftLogsJson>

    /**
     * The PUT sends no body; only the id in the path identifies the log, and the changed log is
     * returned.
     */
    @PUT("shift-logs/censor/{shiftLogId}")
    fun censorLog(@Path("shiftLogId") shiftLogId: String): Observable<ShiftLogsJson>

    class Factory {
        companion object {

            fun create(): ShiftLogsService =
                SolmeTiaApi.get().create(ShiftLogsService::class.java)
        }
    }
}
