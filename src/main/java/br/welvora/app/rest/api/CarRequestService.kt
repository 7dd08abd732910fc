/*
 * Declares one Retrofit call that posts a ToSaveTrusteeDiscussionJson to trusteeDiscussion as a
 * car request and emits the TrusteeDiscussionJson the server returns. Factory.create builds the
 * implementation.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.ToSaveTrusteeDiscussionJson
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi

import retrofit2.http.Body
import retrofit2.http.POST

interface CarRequestService {
    @POST("trusteeDiscussion")
    fun createCarRequest(@Body request: ToSaveTrusteeDiscussionJson): Observable<TrusteeDiscussionJson>

    class Factory {
        companion object {
            fun create(): CarRequestService = SolmeTiaApi.get().create(CarRequestService::class.java)
        }
    }
}
