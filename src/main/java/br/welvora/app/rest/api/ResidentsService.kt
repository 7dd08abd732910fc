/*
 * Declares the Retrofit endpoints for residents of a condo: paged listing, a typeahead lookup,
 * creating, updating and deleting users, resending access, and marking a property delinquent.
 * Every call returns an RxJava Observable except the typeahead lookup, which returns a coroutine
 * Deferred. The nested Factory builds the implementation through SolmeTiaApi.get().create, so each
 * call uses whatever configuration that object holds.
 */
package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.UserPropertyJson
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ResidentsService {

    /**
     * All four query values are non-null Strings or Ints, so callers must pass a search value even
     * when not filtering.
     */
    @GET("user/condo/{condoId}")
    fun getUsersByCondo(
        @Path("condoId") condoId: String, @Query("page") page: Int,
        @Query("perPage") perPage: Int, @Query("search") search: String,
        @Query("sortBy") sortBy: String
    ): Observable<List<UserDataJson>>

    /**
     * An overload that differs only by parameters: it has no paging or search, uses the typeahead
     * path and returns a Deferred.
     */
    @GET("user/condo/{condoId}/typeahead")
    fun getUsersByCondo(@Path("condoId") condoId: String): Deferred<List<UserDataJson>>

    /**
     * Takes the same query parameters as the paged getUsersByCondo, but on the settings path.
     */
    @GET("user/condo/{condoId}/settings")
    fun getUsersByCondoForAdmin(
        @Path("condoId") condoId: String, @Query("page") page: Int,
        @Query("perPage") perPage: Int,
        @Query("search") search: String,
        @Query("sortBy") sortBy: String
    ): Observable<List<UserDataJson>>

    @POST("user")
    fun createUser(@Body user: UserDataJson): Observable<UserDataJson>

    @GET("user/resend/access/{userId}")
    fun resendAccess(@Path("userId") userId: String): Observable<Boolean>

    @PUT("user/{userId}")
    fun updateUser(
        @Path("userId") userId: String,
        @Body user: UserDataJson
    ): Observable<UserDataJson>

    /**
     * The delinquent flag travels as a query parameter rather than a body, and the updated
     * property comes back.
     */
    @PUT("property/delinquent/{propertyId}")
    fun setInDebit(
        @Path("propertyId") propertyId: String,
        @Query("delinquent") delinquent: Boolean
    ): Observable<UserPropertyJson>

    @DELETE("user/{userId}")
    fun deleteUser(@Path("userId") userId: String): Observable<UserDataJson>

    class Factory {
        companion object {
            fun create(): ResidentsService =
                SolmeTiaApi.get().create(ResidentsService::class.java)
        }
    }
}
