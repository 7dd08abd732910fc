/*
 * Fetches one page of residents for the view, using the admin or regular endpoint. Page 1 results
 * go to showResidents and later pages to addResidents. Each request runs on the io scheduler and
 * reports on the main thread. Each subscription is kept in a CompositeDisposable that unsubscribe
 * clears.
 */
package br.welvora.app.resident.list

import br.welvora.app.rest.api.ResidentsService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ResidentListPresenter(val dataSource: ResidentsService, val view: ResidentListContract.View) : ResidentListContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getResidents(isAdmin: Boolean, condoId: String?, page: Int, search: String) {
        // Without a condo, no request is made and the view is told the load failed.
        if (condoId == null) {
            view.getResidentsFailed()
            return
        }

        try {
            val request = if (isAdmin) {
                // Pages hold ten residents each, and the last argument is passed empty.
                dataSource.getUsersByCondoForAdmin(condoId, page, 10, search, "")
            } else {
                dataSource.getUsersByCondo(condoId, page, 10, search, "")
            }

            val disposable = request
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { if(page == 1) view.setLoading(true) }
                    .doFinally { view.setLoading(false) }
                    .subscribe({
                        // The page argument decides the outcome: 1 replaces the list, and any
                        // other page appends to it.
                        if (page == 1) {
                            view.showResidents(it)
                        } else {
                            view.addResidents(it)
                        }
                    }, {
                        view.getResidentsFailed()
                    })

            compositeDisposable.add(disposable)
        } catch (ignored: Throwable) {

        }
    }
}
