/*
 * Sends a resident to the residents service to be created or updated, and reports the outcome to
 * the view. Each request runs on an IO thread and delivers its result on the main thread. Loading
 * is shown while a request runs and hidden when it ends, whether it succeeds or fails. Every
 * subscription goes into one shared container, so unsubscribe cancels requests still in flight.
 * subscribe must be called first so that the view holds this presenter.
 */
package br.welvora.app.resident.add

import br.welvora.app.rest.api.ResidentsService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.getBodyErrorCode
import io.solmetia.core.extensions.getBodyErrorString

class AddResidentPresenter(val dataSource: ResidentsService, val view: AddResidentContract.View) : AddResidentContract.Presenter {

    /**
     * Holds every pending request; clear() disposes them but leaves the container usable for later
     * calls.
     */
    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun add(user: UserDataJson) {
        val subscription: Disposable = dataSource
                .createUser(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.setLoading(true)
                }
                .doFinally {
                    view.setLoading(false)
                }
                .subscribe(
                        { userCreated ->
                            view.userAdded(userCreated)
                        }, { error ->
                    view.addFailed(getErrorMessage(error))
                }
                )
        compositeDisposable.add(subscription)
    }

    override fun update(user: UserDataJson) {
        val subscription: Disposable = dataSource
                .updateUser(user.id, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.setLoading(true)
                }
                .doFinally {
                    view.setLoading(false)
                }
                .subscribe(
                        { userUpdated ->
                            view.userUpdated(userUpdated)
                        }, { error ->
                    view.updateFailed(getErrorMessage(error))
                }
                )
        compositeDisposable.add(subscription)
    }

    // Only a conflict (409) carries a message worth showing to the user
    private fun getErrorMessage(error: Throwable) : String? {
        // Example: a 409 returns the body's error text, while any other code, or an error with no
        // code, yields null for the view's failure callback.
        val code = getBodyErrorCode(error)
        return if (code != null && code == 409) {
            getBodyErrorString(error)
        } else null
    }
}
