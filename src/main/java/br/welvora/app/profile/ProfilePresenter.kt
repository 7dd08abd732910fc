/*
 * Loads and saves a user's profile settings through ProfileService with RxJava. Each call runs on
 * the IO scheduler and reports to the view on the Android main thread. Every subscription goes
 * into one CompositeDisposable, which is cleared by unsubscribe and by each save. save starts one
 * request per non-null section and counts them in updatedCount. Each request's doAfterTerminate
 * bumps completedRequests and calls finishSaving, which turns loading off once all have ended and
 * reports either the failed section names or success.
 */
package br.welvora.app.profile

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import br.welvora.app.rest.api.ProfileService
import br.welvora.app.rest.entities.NotificationSettingsJson
import br.welvora.app.rest.entities.PrivacySettingsJson
import br.welvora.app.rest.entities.UserBasicInfoJson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.MobileNotificationSettingsJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.getBodyErrorString

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException

/**
 * userId goes only to the privacy and mobile notification calls; the email settings, user and
 * email change calls are made without it.
 */
class ProfilePresenter(var dataSource: ProfileService,
                       val view: ProfileContract.View,
                       val userId: String)
    : ProfileContract.Presenter {

    /**
     * Section names put into failedRequests, so these strings are what the view receives when a
     * save partly fails.
     */
    companion object {
        private const val EMAIL = "Emails"
        private const val USER = "Basic Information"
        private const val PRIVACY = "Privacy Settings"
        private const val MOBILE = "Mobile Notifications"
    }

    /**
     * Number of requests started by the current save; finishSaving compares both completedRequests
     * and successful against it.
     */
    private var updatedCount: Int = 0

    private var completedRequests: Int = 0

    private var successful: Int = 0

    /**
     * Cleared rather than disposed, so under RxJava's rules the same container stays usable for
     * later loads and saves.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var failedRequests: MutableList<String> = mutableListOf()

    /**
     * Passed to view.settingsSaved so the view learns whether this round included an email change
     * request.
     */
    private var emailChanged : Boolean = false

    /**
     * Set from the response body text when the email change request succeeds.
     */
    private var newEmail: String = ""

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getEmailNotificationSettings() {
        compositeDisposable.add(
            this.dataSource.getEmailNotification()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showEmailSettings(it)
                }, {
                    view.showEmailSettingsFailed()
                })
        )
    }

    override fun getPrivacySettings() {
        compositeDisposable.add(
            this.dataSource.getPrivacySettings(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ privacySettings ->
                    view.showPrivacySettings(privacySettings)
                }, {
                    view.showPrivacySettingsFailed()
                })
        )
    }

    override fun save(userData: UserDataJson?, notificationSettings: NotificationSettingsJson?,
                      privacySettings: PrivacySettingsJson?, newEmail: String?,
                      mobileNotificationSettingsJson: MobileNotificationSettingsJson?) {
        // Disposing pending saves stops their callbacks, so earlier results can't leak into this
        // round.
        compositeDisposable.clear()
        // Counters restart at zero so completions are matched only against this round's
        // updatedCount.
        resetCounters()
        if (userData != null) {
            updatedCount++
            with(userData) {
                saveProfile(UserBasicInfoJson(
                    first_name,
                    last_name,
                    documentNumber,
                    billingDocument,
                    phones,
                    vehicles
                ))
            }
        }

        if (notificationSettings != null) {
            updatedCount++
            saveEmailNotificationSettings(notificationSettings)
        }

        if (privacySettings != null) {
            updatedCount++
            savePrivacySettings(privacySettings)
        }

        if (mobileNotificationSettingsJson != null) {
            updatedCount++
            saveMobileNotificationSettings(mobileNotificationSettingsJson)
        }

        if (newEmail != null) {
            updatedCount++
            requestChangeEmail(newEmail)
        }
        // Here newEmail is the parameter, which shadows the field; the flag is true whenever an
        // email was passed, even if that request later fails.
        emailChanged = newEmail != null

        // With no sections to save nothing is requested, so the view hears of success at once with
        // no email change; otherwise loading stays on until finishSaving sees every request end.
        if (updatedCount > 0)
            view.setLoading(true)
        else
            view.settingsSaved(false)
    }


    /**
     * Writes the compressed image to profile_picture.jpeg in the cache directory, replacing any
     * earlier contents, then uploads that file as the multipart form field "file".
     */
    @Throws(IOException::class)
    override fun uploadUserPicture(context: Context, bitmap: Bitmap) {
        val f = File(context.cacheDir, "profile_picture.jpeg")
        f.createNewFile()

        val bos = ByteArrayOutputStream()
        // JPEG matches the declared content type; 100 is the highest quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)

        val bitmapData = bos.toByteArray()
        val fos = FileOutputStream(f)
        fos.write(bitmapData)
        fos.flush()
        fos.close()

        val imageUpload =
            MultipartBody.Part.createFormData("file", f.name, RequestBody.create(MediaType.parse("image/jpeg"), f))
        // doOnSubscribe and doFinally show and hide the picture spinner around the upload, whether
        // it succeeds, fails or is disposed.
        compositeDisposable.add(
            dataSource.updateUserPicture(imageUpload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setPictureLoading(true) }
                .doFinally { view.setPictureLoading(false) }
                .subscribe({
                    // string() reads the whole response body as text, which is handed to the view
                    // unchanged.
                    view.pictureUploaded(it.string())
                }, {
                    view.pictureUploadFailed()
                })
        )
    }

    /**
     * Changes only the in-memory current user; nothing is sent to the server.
     */
    override fun updateMobileNotificationSettings(userContext: UserContext, newSettings: MobileNotificationSettingsJson) {
        userContext.currentUser.mobileNotificationSettings = newSettings
    }

    /**
     * failedRequests gets a new list, so any list already passed to the view is left as it was.
     */
    private fun resetCounters() {
        completedRequests = 0
        updatedCount = 0
        successful = 0
        failedRequests = mutableListOf()
    }

    private fun saveProfile(userData: UserBasicInfoJson) {
        compositeDisposable.add(
                dataSource.saveUser(userData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate {
                            // This runs on success and error alike, so every finished
                            // request counts as completed exactly once.
                            completedRequests++
                            finishSaving()
                        }
                        .subscribe({ successful++ }, { failedRequests.add(USER) })
        )
    }

    private fun saveEmailNotificationSettings(notificationSettings: NotificationSettingsJson) {
        compositeDisposable.add(
                this.dataSource.saveEmailNotifications(notificationSettings)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate {
                            completedRequests++
                            finishSaving()
                        }
                        .subscribe({ successful++ }, { failedRequests.add(EMAIL) })
        )
    }

    private fun savePrivacySettings(privacySettings: PrivacySettingsJson) {
        compositeDisposable.add(
                dataSource.savePrivacySettings(userId, privacySettings)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate {
                            completedRequests++
                            finishSaving()
                        }
                        .subscribe({ successful++ }, { failedRequests.add(PRIVACY) })
        )
    }

    private fun saveMobileNotificationSettings(mobileNotificationSettingsJson: MobileNotificationSettingsJson) {
        compositeDisposable.add(
            dataSource.updateMobileNotificationSettings(userId, mobileNotificationSettingsJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate {
                    completedRequests++
                    finishSaving()
                }
                .subscribe({ it ->
                    view.mobileNotificationSettingsDidUpdate(mobileNotificationSettingsJson)
                    // The view is told first, with the settings that were sent, and only then is
                    // the success counted.
                    successful++ }, { failedRequests.add(MOBILE) })
        )
    }

    private fun requestChangeEmail(email: String) {
        val requestBody = RequestBody.create(MediaType.parse("text/plain"), email)
        compositeDisposable.add(
                dataSource.requestChangeEmail(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate {
                            completedRequests++
                            finishSaving()
                        }
                        .subscribe({
                            newEmail = it.string()
                            successful++ }, {
                            // Only an HTTP 409 is reported with the server's error text from
                            // getBodyErrorString; any other failure, or a null result there, is
                            // listed as "Credentials".
                            val message = when((it as? HttpException)?.code()) {
                                409 -> getBodyErrorString(it)
                                else -> null
                            }
                            failedRequests.add(message ?: "Credentials")
                })
        )
    }

    /**
     * doAfterTerminate runs after the success or error callback, so successful and failedRequests
     * are already current here. Example: three sections, two succeed and one fails. On the third
     * completion loading stops and the single failed name is shown. successful is 2, not 3, so
     * settingsSaved is not called.
     */
    private fun finishSaving() {
        if (completedRequests == updatedCount) {
            view.setLoading(false)
            if (failedRequests.size > 0) {
                view.settingsSaveFailed(failedRequests)
                Log.e(ProfilePresenter::class.java.simpleName, "The following requests failed: $failedRequests")
            }
        }
        // Sits outside the completion check but can only pass once every request has succeeded,
        // which is also the last completion.
        if (successful == updatedCount) view.settingsSaved(emailChanged)
    }
}
