/*
 * Loads categories from the request service off the main thread and hands the list or the failure
 * back to the view on the main thread, switching the view's loading state around the call. Each
 * load's subscription is kept so that unsubscribe can cancel any load still pending.
 */
package br.welvora.app.requests.categories

import br.welvora.app.rest.api.RequestService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RequestCategoryPresenter(val dataSource: RequestService, val view: RequestCategoryContract.View) : RequestCategoryContract.Presenter {

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear disposes pending loads but leaves the container usable, so a later getCategories
        // can still add to it.
        compositeDisposable.clear()
    }

    override fun getCategories() {
        // doFinally switches loading off after success, after error, or when the load is disposed,
        // so the indicator does not stay on after unsubscribe.
        val disposable: Disposable = dataSource.getCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({ categories -> view.showCategories(categories) }, { view.getCategoriesFailed() })

        compositeDisposable.add(disposable)
    }

}
