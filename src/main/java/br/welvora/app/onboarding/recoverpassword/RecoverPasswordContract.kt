package br.welvora.app.onboarding.recoverpassword

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.UserDataJson

/**
 * This specifies the contract between the view and the presenter.
 */
interface RecoverPasswordContract {
    interface View : BaseView<Presenter> {
        fun onPasswordRecoverySuccess(userDate: UserDataJson)
        /**
         * A null value means there is no error message to show.
         */
        fun onPasswordRecoveryFailed(e: String?)
    }

    interface Presenter : BasePresenter {
        fun recoverPassword(email: String)
    }
}
