/*
 * Declares Retrofit calls that search condos, paged with limit and skip, and that PUT to
 * login/gotoCondo for a target condo, answered with a UserDataJson. Both return coroutine Deferred
 * values to await, not Observables.
 */
package br.welvora.app.rest.api

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserDataJson

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CondoService {
    @GET("condo")
    fun getCondos(@Query("search") search: String, @Query("limit") limit: Int,
                      @Query("skip") skip: Int): Deferred<List<CondoJson>>

    @PUT("login/gotoCondo/{targetCondo}")
    fun goToCondo(@Path("targetCondo") condoId: String): Deferred<UserDataJson>

    class Factory {
        companion object {
            fun create(): CondoService = SolmeTiaApi.get().create(CondoService::class.java)
        }
    }
}
