/*
 * Pairs a list screen with its presenter: the presenter fetches deliveries by page, status filter
 * and search text.
 */
package br.welvora.app.packagedelivery.list

import br.welvora.app.rest.entities.PackageDeliveryJson
import br.welvora.app.rest.entities.PackageDeliveryStatus

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface PackageDeliveryListContract {
    interface View : BaseView<Presenter> {
        /**
         * Replaces the whole list, whereas addPackages appends another page to it.
         */
        fun showPackages(packageDeliveryList: MutableList<PackageDeliveryJson>)
        fun addPackages(packageDeliveryList: MutableList<PackageDeliveryJson>)
        fun showNoPackages()
        fun showError(e: Throwable)
    }

    interface Presenter : BasePresenter {
        fun getPackages(page: Int, filter: PackageDeliveryStatus, searchFor:String)
    }
}
