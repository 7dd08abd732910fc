/*
 * Declares a Retrofit endpoint that downloads the guest pass QR code for an authorization id as a
 * raw ResponseBody. Factory.create builds it from the instance SolmeTiaApi.get() returns.
 */
package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

interface AccessControlService {
    @GET("guest-pass/qr-code/download/{authId}")
    fun getGuestPass(@Path("authId") authId: String): Observable<ResponseBody>

    class Factory {
        companion object {
            fun create(): AccessControlService =
                    SolmeTiaApi.get().create(AccessControlService::class.java)
        }
    }
}
