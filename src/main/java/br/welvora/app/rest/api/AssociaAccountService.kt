/*
 * Declares Retrofit calls to look up an account and to link a user as its owner. The two
 * retrieveAccount overloads reach different endpoints and are told apart by their parameter lists.
 * The second has a leading slash, so it resolves from the host root rather than from the base URL
 * path. It also wraps its result in Response, so HTTP error codes reach the caller as values.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.PossibleAccountsJson
import br.welvora.app.rest.entities.SignedUpUser
import br.welvora.app.rest.entities.signup.AisAccountsList
import br.welvora.app.rest.entities.signup.AisOwner

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AssociaAccountService {

    @GET("accounts/{accountId}")
    fun retrieveAccount(@Path("accountId") accountId: String, @Query("zip") zip: String,
                        @Query("address") address: String): Observable<PossibleAccountsJson>

    @GET("/api/ais/v1/accounts")
    fun retrieveAccount(@Query("aisAccountId") accountId: String, @Query("zipCode") zip: String,
                        @Query("firstName") firstName: String, @Query("lastName") lastName: String,
                        @Query("managementCompanyId") company: String): Observable<Response<AisAccountsList>>

    @POST("/api/ais/v1/owners")
    fun linkUser(@Body user: AisOwner, @Query("aisName") aisName: String?): Observable<SignedUpUser>

    class Factory {
        companion object {
            fun create(): AssociaAccountService =
                    SolmeTiaApi.get().create(AssociaAccountService::class.java)
        }
    }
}
