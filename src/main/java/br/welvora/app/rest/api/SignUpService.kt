/*
 * Declares the sign-up endpoints: picture upload, plus fetching and saving a registering user,
 * with the user id or email and a token carried as URL path segments. The Factory can first clear
 * SolmeTiaApi and swap the API URL before building, so the service it returns is built after the
 * switch.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.UserRegisterJson
import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.rest.RestConfiguration
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface SignUpService {

    @Multipart
    @POST("userCadastre/uploadPicture")
    fun updateUserPicture(@Part file: MultipartBody.Part): Observable<ResponseBody>


    /**
     * Both userId and token become path segments, so Retrofit percent-encodes them into the URL.
     */
    @GET("userCadastre/getUserById/{userId}/{token}")
    fun getUserById(@Path("userId") userId: String,
                    @Path("token") token: String): Observable<UserRegisterJson>

    /**
     * The email is a path segment too, and any reserved characters in it are percent-encoded by
     * Retrofit.
     */
    @POST("userCadastre/{email}/{token}")
    fun saveUserByEmail(@Path("email") email: String,
                        @Path("token") token: String,
                        @Body user: UserRegisterJson): Observable<UserRegisterJson>

    class Factory {
        companion object {

            /**
             * With swapUrl, SolmeTiaApi is cleared and the API URL swapped before create() runs, so
             * the service is built after the switch. With false this is plain create().
             */
            fun create(swapUrl: Boolean): SignUpService {
                // This method never restores the previous URL, so later create() calls see
                // whatever state swapAPIUrl left behind.
                if (swapUrl) {
                    SolmeTiaApi.clear()
                    RestConfiguration.swapAPIUrl()
                }
                return create()
            }

            fun create(): SignUpService =
                SolmeTiaApi.get().create(SignUpService::class.java)
        }
    }

}
