/*
 * Loads the carrier list from CarrierService and hands it to the view. The request runs on the IO
 * scheduler, and its result or error is delivered on the Android main thread. subscribe starts a
 * load. Every request goes into one CompositeDisposable, so unsubscribe can cancel all pending
 * ones together.
 */
package br.welvora.app.packagedelivery.carrier

import br.welvora.app.rest.api.CarrierService

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CarriersPresenter : CarriersContract.Presenter {
  private val view: CarriersContract.View
  private var dataSource: CarrierService
  private var compositeDisposable = CompositeDisposable()

  constructor(dataSource: CarrierService, view: CarriersContract.View) {
    this.view = Preconditions.checkNotNull(view, this::class.simpleName + ": view cannot be null")
    this.dataSource = Preconditions.checkNotNull(dataSource, this::class.simpleName + ": dataSource cannot be null")
  }

  override fun subscribe() {
    getCarriers()
  }

  override fun unsubscribe() {
    // clear() rather than dispose() keeps the container reusable, so a later subscribe can load
    // again.
    compositeDisposable.clear()
  }

  override fun getCarriers() {
    val disposable = dataSource
      .getCarriers()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { carriers -> view.showCarriers(carriers) }
      ) { e -> view.onGetCarriersError(e) }

    compositeDisposable.add(disposable)
  }
}
