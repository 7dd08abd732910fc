/*
 * Sends an edited package to the data source and reports the entity it returns, or the failure, to
 * the view. It follows the same flow as the delete presenter: work runs on an IO thread and
 * results arrive on the main thread. A composite tracks each request so that unsubscribe can drop
 * pending ones.
 */
package br.welvora.app.packagedelivery.detail

import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EditPackageDeliveryPresenter(
        dataSource: PackageDeliveryService,
        view: EditPackageDeliveryContract.View
) : EditPackageDeliveryContract.Presenter {
    private val view: EditPackageDeliveryContract.View
    private var dataSource: PackageDeliveryService
    private var compositeDisposable = CompositeDisposable()

    init {
        // Null arguments are rejected at construction, before any request can be made.
        this.view = Preconditions.checkNotNull(view, this::class.simpleName + ": view cannot be null")
        this.dataSource = Preconditions.checkNotNull(dataSource, this::class.simpleName + ": dataSource cannot be null")
    }

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // Clearing cancels pending edits while keeping the composite reusable for later
        // updatePackage calls.
        compositeDisposable.clear()
    }

    override fun updatePackage(packageDelivery: PackageDeliveryJson) {
        val disposable = dataSource
                .editPackage(packageDelivery.id!!, packageDelivery)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe(
                        { updated -> view.updatedPackage(updated) },
                        { e -> view.updateFailed(e) }
                )

        compositeDisposable.add(disposable)
    }
}
