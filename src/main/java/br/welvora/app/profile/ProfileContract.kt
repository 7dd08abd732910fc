/*
 * Declares the model-view-presenter pair for the profile screen. The View issues fetch, save,
 * upload and mobile-notification requests to the Presenter. The Presenter reports each outcome
 * back through a matching View callback: settings shown or failed, saved or failed, and picture
 * uploaded or failed.
 */
package br.welvora.app.profile

import android.content.Context
import android.graphics.Bitmap
import br.welvora.app.rest.entities.NotificationSettingsJson
import br.welvora.app.rest.entities.PrivacySettingsJson
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.MobileNotificationSettingsJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import java.io.IOException

interface ProfileContract {

    interface View : BaseView<Presenter> {
        fun showEmailSettings(settings: NotificationSettingsJson)
        fun showEmailSettingsFailed()
        fun showPrivacySettings(privacySettings: PrivacySettingsJson)
        fun showPrivacySettingsFailed()
        fun settingsSaved(emailChanged:Boolean)
        /**
         * Receives the names of the requests that did not succeed, which the activity joins into
         * its error toast.
         */
        fun settingsSaveFailed(failedRequests:List<String>)
        fun pictureUploaded(url: String)
        fun pictureUploadFailed()
        fun setPictureLoading(active: Boolean)
        fun mobileNotificationSettingsDidUpdate(newSettings: MobileNotificationSettingsJson)
    }

    interface Presenter : BasePresenter {
        fun getEmailNotificationSettings()
        fun getPrivacySettings()
        /**
         * Every section is nullable, so a section with no value to send can be passed as null.
         */
        fun save(userData: UserDataJson?,
                 notificationSettings: NotificationSettingsJson?,
                 privacySettings: PrivacySettingsJson?,
                 newEmail: String?,
                 mobileNotificationSettingsJson: MobileNotificationSettingsJson?)
        /**
         * For Java callers this adds an IOException throws clause; Kotlin callers are not forced
         * to catch it.
         */
        @Throws(IOException::class)
        fun uploadUserPicture(context: Context, bitmap: Bitmap)
        fun updateMobileNotificationSettings(
                userContext: UserContext,
                newSettings: MobileNotificationSettingsJson)
    }
}
