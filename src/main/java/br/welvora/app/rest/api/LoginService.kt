package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserDataJson
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit endpoints for session handling, resolved against the base URL held by SolmeTiaApi.
 */
interface LoginService {

    @POST("login")
    fun login(@Body userData : UserDataJson) : Observable<LoginDataJson>

    @POST("login/relogin")
    fun relogin(@Body userData: UserDataJson) : Observable<LoginDataJson>

    /**
     * PUT with no body; the condo id goes in the path and the reply is decoded as UserDataJson.
     */
    @PUT("login/gotoCondo/{targetCondo}")
    fun goToCondo(@Path("targetCondo") targetCondo : String) : Observable<UserDataJson>

    class Factory {
        companion object {
            /**
             * Each call builds a new proxy from whatever Retrofit instance SolmeTiaApi.get() returns
             * at that moment.
             */
            fun create() : LoginService = SolmeTiaApi.get().create(LoginService::class.java)
        }
    }

}
