/*
 * Posts a FeedbackJson with a condoId query. The leading slash makes the path resolve from the
 * host root, and Completable reports only success or failure, discarding any response body.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.FeedbackJson

import io.reactivex.Completable
import io.solmetia.core.data.SolmeTiaApi

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface FeedbackService {

    @POST("/api/v1/feedback")
    fun send(@Body feedbackJson: FeedbackJson, @Query("condoId") condoId: String): Completable

    class Factory {
        companion object {
            fun create(): FeedbackService = SolmeTiaApi.get().create(FeedbackService::class.java)
        }
    }
}
