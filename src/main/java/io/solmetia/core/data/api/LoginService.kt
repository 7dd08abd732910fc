/*
 * Retrofit interface for signing in, signing in again and moving the session to another condo.
 * Factory.create can first clear SolmeTiaApi and switch the API URL through RestConfiguration,
 * then builds the service from SolmeTiaApi.get().
 */
package io.solmetia.core.data.api

import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.rest.RestConfiguration
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface LoginService {

    @POST("login")
    fun login(@Body userData: UserDataJson): Deferred<LoginDataJson>

    @PUT("login/gotoCondo/{targetCondo}")
    fun goToCondo(@Path("targetCondo") targetCondo: String): Deferred<UserDataJson>

    @POST("login/relogin")
    fun relogin(@Body userData: UserDataJson): Deferred<LoginDataJson>

    class Factory {
        companion object {
            fun create(swapUrl: Boolean = false): LoginService{
                // Clearing and swapping happen before get(), so the service is built only after
                // the change; the default false keeps the current setup.
                if(swapUrl){
                    SolmeTiaApi.clear()
                    RestConfiguration.swapAPIUrl()
                }
                return SolmeTiaApi.get().create(LoginService::class.java)
            }
        }
    }
}
