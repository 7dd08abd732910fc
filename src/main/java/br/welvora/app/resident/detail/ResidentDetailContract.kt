/*
 * Declares the calls between the resident detail screen and its presenter: the presenter marks a
 * property in debit, resends an access code or deletes a user, and the view gets one success or
 * failure callback for each.
 */
package br.welvora.app.resident.detail

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.UserPropertyJson

/**
 * This specifies the contract between the view and the presenter.
 */
interface ResidentDetailContract {
    interface View : BaseView<Presenter> {
        /**
         * Access code and delete have their own loading toggles; the debt update uses setLoading
         * inherited from BaseView.
         */
        fun setLoadingAccessCode(active: Boolean)
        fun setLoadingDelete(active: Boolean)
        fun inDebitSet(property: UserPropertyJson)
        fun inDebitFailed()
        fun accessCodeSent()
        fun accessCodeFailed()
        fun userDeleted(user: UserDataJson)
        fun deleteFailed()

    }

    interface Presenter : BasePresenter {
        fun setInDebit(propertyId: String, inDebit: Boolean)
        fun sendAccessCode(userId: String)
        fun delete(userId: String)
    }
}
