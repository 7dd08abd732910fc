package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.rest.RestConfiguration
import retrofit2.http.Body
import retrofit2.http.POST

interface RecoverPasswordService {

    @POST("forgotpassword/mail")
    fun resetPassword(@Body userData: UserDataJson) : Observable<UserDataJson>

    class Factory {
        companion object {
            fun create() : RecoverPasswordService {
                return SolmeTiaApi.get().create(RecoverPasswordService::class.java)
            }

            /**
             * Order matters: the client is cleared and the API URL swapped before create() calls
             * SolmeTiaApi.get(). With false this equals create().
             */
            fun create(swapUrl : Boolean) : RecoverPasswordService {
                if (swapUrl) {
                    SolmeTiaApi.clear()
                    RestConfiguration.swapAPIUrl()
                }
                return create()
            }
        }
    }

}
