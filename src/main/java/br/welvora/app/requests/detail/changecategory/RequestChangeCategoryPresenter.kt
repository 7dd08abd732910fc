/*
 * Loads the category list for the change-category screen and keeps the user's current pick in
 * category. Each load is tracked in compositeDisposable, which unsubscribe clears.
 */
package br.welvora.app.requests.detail.changecategory

import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RequestChangeCategoryPresenter(val dataSource: RequestService, val view: RequestChangeCategoryContract.View) : RequestChangeCategoryContract.Presenter {
    val compositeDisposable = CompositeDisposable()
    override var category: Category? = null

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear disposes every tracked request but leaves the container usable for later loads.
        compositeDisposable.clear()
    }

    override fun getCategories() {
        val disposable = dataSource.getCategories(true).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    view.showCategories(it)
                }, {
                    view.getCategoriesFailed()
                })

        compositeDisposable.add(disposable)
    }

}
