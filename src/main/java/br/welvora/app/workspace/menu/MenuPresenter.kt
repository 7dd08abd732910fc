/*
 * Runs the logout request for the menu view on an IO thread and reports progress and outcome back
 * on the main thread; subscribe links this presenter into the view, and unsubscribe cancels any
 * request still running.
 */
package br.welvora.app.workspace.menu

import br.welvora.app.rest.api.LogoutService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MenuPresenter(
    val dataSource: LogoutService,
    val view: MenuContract.View
) : MenuContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    /**
     * The loader is shown when the request starts and hidden in doFinally, which runs after
     * success, error or disposal; every error maps to logoutFailed.
     */
    override fun logout() {
        val disposable = dataSource
            .logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({
                view.logoutSuccess()
            },
                { error ->
                    view.logoutFailed()
                })

        // Kept here so unsubscribe can cancel it.
        compositeDisposable.add(disposable)
    }
}
