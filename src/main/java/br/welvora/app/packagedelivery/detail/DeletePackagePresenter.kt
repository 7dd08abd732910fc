/*
 * Deletes a package through the data source and passes the outcome to the view. The request runs
 * on an IO thread, and results arrive on the Android main thread. Each request is held in a
 * composite so that unsubscribe can cancel any still in flight.
 */
package br.welvora.app.packagedelivery.detail

import br.welvora.app.rest.api.PackageDeliveryService

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DeletePackagePresenter(
        dataSource: PackageDeliveryService,
        view: DeletePackageContract.View
) : DeletePackageContract.Presenter {
    private val view: DeletePackageContract.View
    private val dataSource: PackageDeliveryService
    private var compositeDisposable = CompositeDisposable()

    init {
        // A null argument fails here, with a message naming this class.
        this.view = Preconditions.checkNotNull(view, this::class.simpleName + ": view cannot be null")
        this.dataSource = Preconditions.checkNotNull(dataSource, this::class.simpleName + ": dataSource cannot be null")
    }

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear() disposes held requests but leaves the container usable, so later deletePackage
        // calls still work.
        compositeDisposable.clear()
    }

    override fun deletePackage(id: String) {
        val disposable = dataSource
                .deletePackage(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe(
                        { deleted -> view.packageDeleted(deleted) },
                        { e -> view.deleteFailed(e) }
                )

        compositeDisposable.add(disposable)
    }
}
