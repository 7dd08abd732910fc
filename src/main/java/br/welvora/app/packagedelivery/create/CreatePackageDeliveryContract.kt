/*
 * Declares the create screen's contract: the presenter saves a list of packages, and the view is
 * told of the saved list or the failure.
 */
package br.welvora.app.packagedelivery.create

import br.welvora.app.rest.entities.PackageDeliveryJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface CreatePackageDeliveryContract {
  interface View : BaseView<Presenter> {
    fun packagesSaved(packages: List<PackageDeliveryJson>)
    fun packagesSaveFailed(e: Throwable)
  }

  interface Presenter : BasePresenter {
    fun savePackages(packages: List<PackageDeliveryJson>)
  }
}
