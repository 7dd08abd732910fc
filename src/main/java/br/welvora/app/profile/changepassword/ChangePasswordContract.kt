/*
 * Defines the paired View and Presenter for changing a password; failures reach the View either as
 * a string resource id or as a server message that may be null.
 */
package br.welvora.app.profile.changepassword

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface ChangePasswordContract {

    interface View : BaseView<Presenter> {

        fun passwordChanged()

        fun changePasswordFailed(messageResource: Int)

        fun changePasswordFailed(message: String?)

    }

    interface Presenter : BasePresenter {
        fun changePassword(userId:String, oldPassword:String, newPassword:String, passwordConfirmation:String)
    }

}
