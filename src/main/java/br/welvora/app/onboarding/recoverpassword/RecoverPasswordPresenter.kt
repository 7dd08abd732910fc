/*
 * Requests a password reset for an email through RecoverPasswordService and reports the result to
 * the view. When the first attempt fails, it retries once with a service built by
 * Factory.create(true). The swapUrl flag is shared between recoverPassword and the error handler
 * in call: recoverPassword clears it, the first error sets it and calls call again, and a second
 * error goes to the view. Loading follows the subscription: it is on when the request is
 * subscribed and off on success, on the final failure, or on disposal through unsubscribe.
 */
package br.welvora.app.onboarding.recoverpassword

import br.welvora.app.rest.api.RecoverPasswordService

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.getBodyErrorString

class RecoverPasswordPresenter internal constructor(dataSource: RecoverPasswordService, view: RecoverPasswordContract.View) : RecoverPasswordContract.Presenter {
    private var dataSource: RecoverPasswordService
    private val view: RecoverPasswordContract.View
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * False while the first attempt for the current email is pending; true once the fallback
     * service has been created.
     */
    private var swapUrl: Boolean = false

    init {
        this.view = Preconditions.checkNotNull(view, "${this::class.simpleName}: view cannot be null")
        this.dataSource = Preconditions.checkNotNull(dataSource, "${this::class.simpleName}: dataSource cannot be null")
    }

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun recoverPassword(email: String) {
        swapUrl = false
        val user = UserDataJson()
        user.email = email
        // The same address fills both the email and username fields of the request body.
        user.username = email

        call(user)
    }

    fun call(userData: UserDataJson) {
        val disposable = dataSource.resetPassword(userData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer { view.setLoading(true) })
                .doOnDispose { view.setLoading(false) }
                .subscribe(Consumer {
                    view.setLoading(false)
                    view.onPasswordRecoverySuccess(it)
                },  Consumer {
                    // On the first failure, retry once against the alternate service URL
                    if (!swapUrl) {
                        swapUrl = true
                        dataSource = RecoverPasswordService.Factory.create(true)
                        // The retry replaces dataSource before calling again, and the new
                        // subscription switches loading back on, so no setLoading(false) is needed
                        // on this path.
                        call(userData)
                    } else {
                        view.setLoading(false)
                        view.onPasswordRecoveryFailed(getBodyErrorString(e = it))
                    }
                })

        compositeDisposable.add(disposable)
    }
}
