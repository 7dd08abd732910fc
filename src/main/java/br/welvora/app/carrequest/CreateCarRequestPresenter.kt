/*
 * Sends a car request on an IO thread and delivers the result to the view on the main thread. Each
 * subscription goes into one composite, so unsubscribe can drop requests still in flight.
 */
package br.welvora.app.carrequest

import android.util.Log

import br.welvora.app.rest.api.CarRequestService
import br.welvora.app.rest.entities.ToSaveTrusteeDiscussionJson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CreateCarRequestPresenter(val dataSource: CarRequestService,
                                val view: CreateCarRequestContract.View): CreateCarRequestContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear, unlike dispose, leaves the composite usable, so later requestCar calls still get
        // tracked.
        compositeDisposable.clear()
    }

    override fun requestCar(request: ToSaveTrusteeDiscussionJson) {
        val disposable = dataSource.createCarRequest(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    view.requested(it)
                }, {
                    Log.e(this::class.java.simpleName, it.localizedMessage, it)
                    // The error is logged first, then the view shows its failure message.
                    view.requestFailed()
                })

        compositeDisposable.add(disposable)
    }

}
