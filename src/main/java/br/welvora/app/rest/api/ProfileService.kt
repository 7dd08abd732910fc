/*
 * Declares the profile and settings calls through SolmeTiaApi's Retrofit: email and privacy
 * settings, email and password changes, basic info, picture upload and mobile notification
 * settings. Password, basic info and mobile notification updates all return the updated
 * UserDataJson.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.NotificationSettingsJson
import br.welvora.app.rest.entities.PrivacySettingsJson
import br.welvora.app.rest.entities.UserBasicInfoJson
import br.welvora.app.rest.entities.UserPasswordJson
import io.reactivex.Observable
import io.solmetia.core.data.MobileNotificationSettingsJson
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserDataJson
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface ProfileService {

    /**
     * Email notification settings are saved with POST and read with GET on the same path, with no
     * user id; the privacy calls below name the user in the path.
     */
    @POST("user/settings/notification")
    fun saveEmailNotifications(@Body notificationSettings: NotificationSettingsJson) : Observable<NotificationSettingsJson>

    @GET("user/settings/notification")
    fun getEmailNotification() : Observable<NotificationSettingsJson>

    @GET("user/{userId}/settings/privacy")
    fun getPrivacySettings(@Path("userId") userId: String): Observable<PrivacySettingsJson>

    @PUT("user/{userId}/settings/privacy")
    fun savePrivacySettings(@Path("userId") userId: String, @Body privacySettingsJson: PrivacySettingsJson) : Observable<PrivacySettingsJson>

    /**
     * The RequestBody is sent as built, with its own media type and bytes, so the converter is
     * bypassed; the reply is kept raw.
     */
    @POST("user/requestChangeEmail")
    fun requestChangeEmail(@Body email: RequestBody) : Observable<ResponseBody>

    @PUT("user/changePassword")
    fun changePassword(@Body userPassword : UserPasswordJson) : Observable<UserDataJson>

    @PUT("user/saveBasicInfo")
    fun saveUser(@Body editUser : UserBasicInfoJson) : Observable<UserDataJson>

    /**
     * The part must already carry its form name and file name; the reply body is returned
     * unparsed.
     */
    @Multipart
    @POST("user/uploadPicture")
    fun updateUserPicture(@Part file: MultipartBody.Part) : Observable<ResponseBody>

    @PUT("user/{userId}/notificationSettings")
    fun updateMobileNotificationSettings(@Path("userId") userId: String, @Body mobileNotificationSettings: MobileNotificationSettingsJson) : Observable<UserDataJson>

    class Factory {
        companion object {
            fun create() : ProfileService {
                return SolmeTiaApi.get().create(ProfileService::class.java)
            }
        }
    }

}
