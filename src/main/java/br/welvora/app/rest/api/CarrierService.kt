/*
 * Declares one Retrofit call that fetches package delivery carriers as a list of CarrierJson.
 * Factory.create builds the implementation from SolmeTiaApi.get().
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.CarrierJson

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi

import retrofit2.http.GET

interface CarrierService {
    @GET("package-delivery/carrier")
    fun getCarriers(): Observable<List<CarrierJson>>

    class Factory {
        companion object {
            fun create(): CarrierService =
                    SolmeTiaApi.get().create(CarrierService::class.java)
        }
    }
}
