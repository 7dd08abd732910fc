/*
 * Runs the registration screen's network calls with RxJava. Each request runs on the io scheduler
 * and delivers its result on the Android main thread. The view shows loading from subscription
 * until the request ends, and each result or error goes to the matching view callback. All
 * subscriptions are held in one CompositeDisposable that unsubscribe clears, so no callbacks
 * arrive after teardown. subscribe attaches the presenter to the view, and a successful login also
 * prepares the user context, crash reporting and notifications before the view is told.
 */
package br.welvora.app.signup.associasignup.register

import android.content.Context
import android.util.Log

import br.welvora.app.rest.ResourceConstants
import br.welvora.app.rest.api.AssociaAccountService
import br.welvora.app.rest.api.LoginService
import br.welvora.app.rest.entities.SignedUpUser
import br.welvora.app.rest.entities.signup.AisOwner
import br.welvora.app.util.SHA1
import br.welvora.app.util.login.FabricWrapper
import br.welvora.app.util.login.LoginUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.getBodyErrorCode

class RegisterPresenter(
        val loginSource: LoginService,
        val associaSource: AssociaAccountService,
        val view: RegisterContract.View
): RegisterContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun login(email: String, password: String, context: Context) {
        val loginDataJson = UserDataJson().apply {
            this.email = email
            // An address matching the email regex is sent as type CMN with a SHA1 digest of the
            // password. Any other input is sent as type AD with the password as typed.
            if (LoginUtils.VALID_EMAIL_ADDRESS_REGEX.matcher(email).find()) {
                login_type = "CMN"
                this.password = SHA1.fromString(password)
            } else {
                login_type = "AD"
                this.password = password
            }
            platform = "android"
            platformVersion = "6.0.2"
            restApiLevel = ResourceConstants.REST_API_LEVEL
        }

        val disposable = loginSource.login(loginDataJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    // A response with success false reaches unauthorized. An error raised by the
                    // stream reaches loginFailed instead.
                    if (it.success) {
                        initApp(it, context)
                    } else {
                        view.unauthorized(it)
                    }
                },{
                    view.loginFailed(it.localizedMessage)
                })

        compositeDisposable.add(disposable)
    }

    override fun linkUser(aisOwner: AisOwner, aisName: String?) {
        val disposable = associaSource.linkUser(aisOwner, aisName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    view.userLinked(it)
                }, {
                    Log.e(this::class.java.simpleName, it.localizedMessage, it)
                    // Falls back to -1 when no code can be read from the error body.
                    view.userLinkFailed(getBodyErrorCode(it) ?: -1)
                })
        compositeDisposable.add(disposable)
    }

    override fun navigateTo(condo: CondoJson) {
        // Returns before any request or loading state when the condo has no id; the !! below
        // relies on this check.
        if (condo.id == null) {
            view.condoNavigationFailed("Condo id is null")
            return
        }
        val disposable = loginSource.goToCondo(condo.id!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    view.condoNavigationSuccessful(it, condo)
                }, {
                    view.condoNavigationFailed(it.localizedMessage)
                })
        compositeDisposable.add(disposable)
    }

    override fun create(aisOwner: AisOwner, aisName: String?) {
        // Sends the same linkUser request as linkUser but reports through created and
        // creationFailed.
        val disposable = associaSource.linkUser(aisOwner, aisName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    view.created(it)
                }, {
                    Log.e(this::class.java.simpleName, it.localizedMessage, it)
                    view.creationFailed(getBodyErrorCode(it)!!)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Loads the login data into the shared UserContext first, because notification registration
     * takes that context. Only after crash reporting and notifications are set up is the view told
     * that login succeeded.
     */
    private fun initApp(it: LoginDataJson, context: Context) {
        val userContext = UserContext.get(context)
        userContext.loadFromLogin(it, "CMN")
        FabricWrapper.initCrashlytics(it, context)
        LoginUtils.registerForNotifications(context, userContext)
        view.loginSuccessful(it)
    }
}
