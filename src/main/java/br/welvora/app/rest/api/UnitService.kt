/*
 * Declares two GET endpoints that list a condo's properties. One returns UserPropertyJson, the
 * other uses the public path and returns PublicUserPropertyJson, and the Factory builds both
 * through SolmeTiaApi.get().
 */
package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserPropertyJson
import io.solmetia.core.data.accounts.PublicUserPropertyJson
import retrofit2.http.GET
import retrofit2.http.Path

interface UnitService {

    @GET("property/condo/{condoId}")
    fun getUnits(@Path("condoId") condoId: String): Observable<List<UserPropertyJson>>

    /**
     * Given the same condo id, this public path returns a different model than getUnits.
     */
    @GET("public/property/no-user/{condoId}")
    fun getUnitsPublic(@Path("condoId") condoId: String): Observable<List<PublicUserPropertyJson>>

    class Factory {
        companion object {
            fun create(): UnitService = SolmeTiaApi.get().create(UnitService::class.java)
        }
    }
}
