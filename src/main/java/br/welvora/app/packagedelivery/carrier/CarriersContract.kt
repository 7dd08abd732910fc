/*
 * Declares the carrier screen's contract: the view receives either the carrier list or the loading
 * error, and the presenter starts the load.
 */
package br.welvora.app.packagedelivery.carrier

import br.welvora.app.rest.entities.CarrierJson

import io.solmetia.core.BasePresenter

interface CarriersContract {
  interface View {
    fun showCarriers(carriers: List<CarrierJson>)
    fun onGetCarriersError(e: Throwable)
  }

  interface Presenter : BasePresenter {
    fun getCarriers()
  }
}
