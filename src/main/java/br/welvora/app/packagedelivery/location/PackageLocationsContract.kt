package br.welvora.app.packagedelivery.location

import br.welvora.app.rest.entities.PackageLocationJson

import io.solmetia.core.BasePresenter

/**
 * Contract to define the methods to get locations for package delivery.
 */
interface PackageLocationsContract {

    /**
     * Receives the outcome of Presenter.getLocations: either the location list or the error that
     * ended the request.
     */
    interface View {
        fun showLocations(locations: List<PackageLocationJson>)
        fun onGetLocationsError(e: Throwable)
    }

    interface Presenter : BasePresenter {
        fun getLocations()
    }
}
