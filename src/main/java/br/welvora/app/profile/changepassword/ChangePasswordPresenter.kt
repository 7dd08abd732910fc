/*
 * Validates a password change locally and, when every check passes, sends SHA-1 hashes of the old
 * and new passwords to ProfileService, reporting the outcome to the View. The network call runs on
 * the IO scheduler and delivers on the main thread. Its Disposable is kept so unsubscribe can
 * cancel it.
 */
package br.welvora.app.profile.changepassword

import br.welvora.app.R
import br.welvora.app.rest.api.ProfileService
import br.welvora.app.rest.entities.UserPasswordJson
import br.welvora.app.util.SHA1

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class ChangePasswordPresenter(
    val dataSource: ProfileService,
    val view: ChangePasswordContract.View
) : ChangePasswordContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun changePassword(userId: String, oldPassword: String, newPassword: String, passwordConfirmation: String) {
        // Checks run in order and only the first failure is reported: new "abc" with confirmation
        // "abd" shows just the mismatch message, even though it is also too short.
        if (newPassword != passwordConfirmation) {
            view.changePasswordFailed(R.string.profile_password_match)
        } else if (newPassword.length < 8) {
            view.changePasswordFailed(R.string.profile_password_characters)
        } else if (newPassword == oldPassword) {
            view.changePasswordFailed(R.string.profile_password_old)
        } else {
            val disposable = dataSource.changePassword(
                UserPasswordJson(
                    userId,
                    SHA1.fromString(oldPassword),
                    SHA1.fromString(newPassword)
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.setLoading(true)
                }
                .doFinally {
                    view.setLoading(false)
                }
                .subscribe({
                    view.passwordChanged()
                }, {
                    // Non-HTTP failures (e.g. no network) carry no error body
                    val message = (it as? HttpException)?.response()?.errorBody()?.string()
                    view.changePasswordFailed(message)
                })
            // Adding to the composite lets unsubscribe dispose the pending call; clear() leaves
            // the composite usable for later requests.
            compositeDisposable.add(disposable)
        }
    }
}
