/*
 * Loads the units of a condo for the add-resident flow and hands them to the view. subscribe must
 * run first to attach this presenter to the view; unsubscribe clears the shared
 * CompositeDisposable, which cancels any getUnits request still running.
 */
package br.welvora.app.resident.add.units

import br.welvora.app.rest.api.UnitService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
class UnitsPresenter(val dataSource: UnitService, val view: UnitsContract.View) : UnitsContract.Presenter {

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getUnits(condoId: String) {
        // The request runs on an IO thread and reports on the main thread; doFinally hides the
        // indicator after success, after an error, or when the request is cancelled.
        val disposable = dataSource.getUnits(condoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe(
                { units -> view.showUnits(units) },
                { view.getUnitsFailed() })
        compositeDisposable.add(disposable)
    }

}
