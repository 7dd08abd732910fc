/*
 * Fetches the public units for a condoId through UnitService and hands the result to the view,
 * switching the view's loading state on and off around each request. Each request's subscription
 * joins compositeDisposable, so unsubscribe cancels every pending call at once.
 */
package br.welvora.app.widget.autocomplete

import br.welvora.app.rest.api.UnitService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UnitAutoCompletePresenter(
    val dataSource: UnitService,
    val view: UnitAutoCompleteContract.View
) : UnitAutoCompleteContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    /**
     * clear disposes the current requests but leaves the container usable, so later getUnits calls
     * still work.
     */
    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getUnits(condoId: String) {
        val disposable = dataSource
            .getUnitsPublic(condoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ view.showUnits(it) },
                { view.getUnitsFailed() })

        compositeDisposable.add(disposable)
    }

}
