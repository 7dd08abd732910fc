/*
 * Pairs a resident-list view with its presenter: the presenter fetches one page of residents, and
 * the view replaces the list, appends to it or reports failure.
 */
package br.welvora.app.resident.list

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.UserDataJson

interface ResidentListContract {
    interface View : BaseView<Presenter> {
        fun showResidents(residents: List<UserDataJson>)
        fun addResidents(residents: List<UserDataJson>)

        fun getResidentsFailed()
    }

    interface Presenter : BasePresenter {
        fun getResidents(isAdmin: Boolean, condoId: String?, page: Int, search: String)
    }
}
