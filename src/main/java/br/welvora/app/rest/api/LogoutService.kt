/*
 * Sends the logout GET through SolmeTiaApi's Retrofit; the Completable ignores the reply body and
 * only completes or errors.
 */
package br.welvora.app.rest.api

import io.reactivex.Completable
import io.solmetia.core.data.SolmeTiaApi
import retrofit2.http.GET

interface LogoutService {

    @GET("logout")
    fun logout() : Completable

    class Factory {
        companion object {
            fun create() : LogoutService = SolmeTiaApi.get().create(LogoutService::class.java)
        }
    }

}
