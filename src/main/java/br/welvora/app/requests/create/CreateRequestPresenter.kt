/*
 * Drives the create-request screen by running three RequestService calls on the IO scheduler and
 * handing their results to the view on the main thread. Every subscription goes into one
 * CompositeDisposable, so unsubscribe cancels whatever is still in flight. Each call sets a
 * loading flag on the view when it is subscribed and clears it in doFinally, which runs after
 * success, error or cancellation.
 */
package br.welvora.app.requests.create

import android.content.Context
import br.welvora.app.requests.RequestCategoryAlias
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.discussion.trustee.category.Category
import br.welvora.app.util.AttachmentUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

class CreateRequestPresenter(val dataSource: RequestService, val view: CreateRequestContract.View) :
    CreateRequestContract.Presenter {

    val compositeDisposable = CompositeDisposable()


    override fun subscribe() {
        // Only registers itself on the view, so the view has no presenter until subscribe is
        // called.
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear, unlike dispose, cancels pending calls but leaves the container usable, so
        // requests started after a later subscribe are still tracked.
        compositeDisposable.clear()
    }

    override fun getCategories() {
        compositeDisposable.add(dataSource.getCategories(true).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.categoriesLoading(true) }
            .doFinally { view.categoriesLoading(false) }
            .subscribe({
                // Car-request categories are dropped before display, so they can never be chosen
                // on this screen.
                view.showCategories(it.filter { category -> category.alias != RequestCategoryAlias.CAR_REQUEST })
            }, {
                view.getCategoriesFailed()
            }))
    }

    override fun create(request: Request) {
        compositeDisposable.add(dataSource.create(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({
                view.created(it)
            }, {
                view.createFailed()
            }))
    }

    override fun downloadDefaultAttachment(context: Context, categoryId: String) {
        // The disk write sits in map before observeOn, so it runs on the IO thread. listOfNotNull
        // turns a null result into an empty list because RxJava 2 does not allow emitting null.
        compositeDisposable.add(dataSource.downloadDefaultAttachment(categoryId).subscribeOn(Schedulers.io())
            .map { listOfNotNull(AttachmentUtils.writeResponseBodyToDisk(it, categoryId)) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.downloadingDefaultAttachment(true) }
            .doFinally { view.downloadingDefaultAttachment(false) }
            .subscribe({
                // An empty list means nothing was written, and the stream then ends quietly
                // without opening a file or calling defaultAttachmentFailed.
                it.firstOrNull()?.let { file ->
                    AttachmentUtils.openAttachment(file, categoryId, context)
                }
            }, {
                view.defaultAttachmentFailed()
            }))
    }


}
