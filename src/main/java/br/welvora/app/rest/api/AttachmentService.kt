/*
 * Declares Retrofit calls that upload and download attachments at whatever endpoint the caller
 * passes, since @Url replaces the base-relative path. An upload sends one multipart part plus the
 * condoId query. Both calls return the raw ResponseBody.
 */
package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface AttachmentService {

    @Multipart
    @POST
    fun uploadAttachment(@Url endpoint: String, @Part file: MultipartBody.Part, @Query("condoId") condoId: String): Observable<ResponseBody>

    @GET
    fun downloadAttachment(@Url endpoint: String): Observable<ResponseBody>

    class Factory {
        companion object {
            fun create(): AttachmentService = SolmeTiaApi.get().create(AttachmentService::class.java)
        }
    }
}
