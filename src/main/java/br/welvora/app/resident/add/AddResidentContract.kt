/*
 * Pairs the add-resident view with its presenter: the presenter adds or updates a user, and the
 * view gets back the saved user or an error text that may be null.
 */
package br.welvora.app.resident.add

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.UserDataJson

interface AddResidentContract {

    interface View : BaseView<Presenter> {

        fun userAdded(user: UserDataJson)
        fun userUpdated(user: UserDataJson)
        fun addFailed(error: String?)
        fun updateFailed(error: String?)
    }

    interface Presenter : BasePresenter {

        fun add(user: UserDataJson)
        fun update(user: UserDataJson)
    }

}
