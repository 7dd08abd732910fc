/*
 * Saves a batch of deliveries through PackageDeliveryService and reports the loading state and the
 * outcome to the view. subscribe must run first to hand the view this presenter, and unsubscribe
 * drops pending saves.
 */
package br.welvora.app.packagedelivery.create

import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Saves package deliveries and updates the view with the loading state and the result.
 */
class CreatePackageDeliveryPresenter(
        dataSource: PackageDeliveryService,
        view: CreatePackageDeliveryContract.View
) : CreatePackageDeliveryContract.Presenter {

    private val view: CreatePackageDeliveryContract.View
    private val dataSource: PackageDeliveryService
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // Fails fast with a NullPointerException naming this class if either argument is null.
        this.view = Preconditions.checkNotNull(view, this::class.simpleName + ": view cannot be null")
        this.dataSource = Preconditions.checkNotNull(dataSource, this::class.simpleName + ": dataSource cannot be null")
    }

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun savePackages(packages: List<PackageDeliveryJson>) {
        // The request runs on the io scheduler, and the view callbacks run on the main thread.
        // Loading is set true on subscribe and false in doFinally, after success, failure or
        // disposal.
        compositeDisposable.add(dataSource.savePackages(packages)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ view.packagesSaved(it) }, { view.packagesSaveFailed(it) }))
    }
}
