/*
 * Pairs a view that shows a condo's units, or reports failing to get them, with a presenter that
 * loads them by condo id.
 */
package br.welvora.app.resident.add.units

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.UserPropertyJson

interface UnitsContract {
    interface View : BaseView<Presenter> {
        fun showUnits(units: List<UserPropertyJson>)
        fun getUnitsFailed()
    }

    interface Presenter : BasePresenter {
        fun getUnits(condoId: String)
    }
}
