/*
 * Declares one Retrofit call that downloads a facility's rule file by facility id as a raw
 * ResponseBody for the caller to read or save.
 */
package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

interface FacilityRuleService {
    @GET("facility/ruleFile/{facilityId}")
    fun downloadRule(@Path("facilityId") facilityId: String): Observable<ResponseBody>

    class Factory {
        companion object {
            fun create(): FacilityRuleService =
                    SolmeTiaApi.get().create(FacilityRuleService::class.java)
        }
    }
}
