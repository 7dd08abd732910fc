/*
 * Defines the view and presenter pair that loads public units for a condoId and reports either the
 * unit list or a failure.
 */
package br.welvora.app.widget.autocomplete

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.accounts.PublicUserPropertyJson

interface UnitAutoCompleteContract {

    interface View : BaseView<Presenter> {
        fun showUnits(units: List<PublicUserPropertyJson>)
        fun getUnitsFailed()
    }

    interface Presenter : BasePresenter {
        fun getUnits(condoId: String)
    }
}
