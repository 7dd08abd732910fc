/*
 * Fetches package locations from PackageLocationService and hands the list or the error to the
 * View. subscribe starts a fetch and unsubscribe cancels pending ones; both go through one shared
 * CompositeDisposable.
 */
package br.welvora.app.packagedelivery.location

import br.welvora.app.packagedelivery.location.PackageLocationsContract.Presenter
import br.welvora.app.packagedelivery.location.PackageLocationsContract.View
import br.welvora.app.rest.api.PackageLocationService

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PackageLocationsPresenter(dataSource: PackageLocationService,
                                view: View) : Presenter {

    private val view: View

    private var dataSource: PackageLocationService

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // checkNotNull throws NullPointerException with a message like "PackageLocationsPresenter:
        // view cannot be null".
        this.view = Preconditions.checkNotNull(view, this::class.simpleName + ": view cannot be null")
        this.dataSource = Preconditions.checkNotNull(dataSource, this::class.simpleName + ": dataSource cannot be null")

    }

    override fun subscribe() {
        getLocations()
    }

    override fun unsubscribe() {
        // clear disposes pending requests but, unlike dispose, lets later fetches still be added.
        compositeDisposable.clear()
    }

    override fun getLocations() {
        // Runs on the IO scheduler and delivers on the Android main thread; each call starts
        // another request.
        val disposable = dataSource.getLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { locations ->
                            view.showLocations(locations)
                        },
                        { error ->
                            view.onGetLocationsError(error)
                        }
                )

        compositeDisposable.add(disposable)
    }
}
