/*
 * Loads package deliveries one page at a time from PackageDeliveryService and passes each outcome
 * to the list view. Every request runs on the IO scheduler and reports back on the main thread.
 * Each request is tracked in compositeDisposable, and a first-page load or unsubscribe clears it,
 * so responses still pending are dropped.
 */
package br.welvora.app.packagedelivery.list

import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryStatus

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PackageDeliveryListPresenter(
    dataSource: PackageDeliveryService,
    view: PackageDeliveryListContract.View
) : PackageDeliveryListContract.Presenter {

    private var compositeDisposable = CompositeDisposable()
    private val view: PackageDeliveryListContract.View
    private val dataSource: PackageDeliveryService

    init {
        // Fails fast with a NullPointerException if either dependency is null.
        this.view = Preconditions.checkNotNull(view, "${this::class.simpleName}: view cannot be null")
        this.dataSource = Preconditions.checkNotNull(dataSource, "${this::class.simpleName}: dataSource cannot be null")
    }

    override fun subscribe() { view.presenter = this }

    /**
     * clear, unlike dispose, leaves the container usable, so later getPackages calls can still add
     * requests to it.
     */
    override fun unsubscribe() = compositeDisposable.clear()

    override fun getPackages(page: Int, filter: PackageDeliveryStatus, searchFor: String) {

        // A first-page load drops the requests still in flight and shows the refresh spinner; later
        // pages load without it.
        if (page == 1) {
            compositeDisposable.clear()
            view.setLoading(true)
        }

        val disposable = dataSource.getPackages(page, RESULTS_PER_PAGE, null, filter.toString(), searchFor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (page == 1) view.setLoading(true)
            }
            .doFinally {
                // Runs after success, error or disposal for every page, so the spinner stops even
                // when a first-page load is cancelled, and later pages switch it off as well.
                view.setLoading(false)
            }
            .subscribe({ packages ->

                if (page == 1 && packages.isEmpty()) {
                    view.showNoPackages()
                } else if (page == 1) {
                    view.showPackages(packages.toMutableList())
                } else {
                    view.addPackages(packages.toMutableList())
                }
            }, { e -> view.showError(e) })

        compositeDisposable.add(disposable)
    }

    companion object {
        private const val RESULTS_PER_PAGE = 10
    }
}
