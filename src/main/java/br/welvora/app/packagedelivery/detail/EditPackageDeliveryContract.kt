/*
 * Defines how a package-editing screen and its presenter talk: the presenter sends an updated
 * package, and the view receives either the result or the error that stopped the update.
 */
package br.welvora.app.packagedelivery.detail

import br.welvora.app.rest.entities.PackageDeliveryJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface EditPackageDeliveryContract {
    interface Presenter : BasePresenter {
        fun updatePackage(packageDeliveryJson: PackageDeliveryJson)
    }

    interface View : BaseView<Presenter> {
        /**
         * Gets the entity the service emits in reply, not the object passed to updatePackage.
         */
        fun updatedPackage(packageDelivery: PackageDeliveryJson)
        fun updateFailed(e: Throwable)
    }
}
