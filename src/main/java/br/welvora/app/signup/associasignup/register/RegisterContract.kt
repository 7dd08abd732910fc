/*
 * Declares how the associa registration screen and its presenter talk to each other. The presenter
 * starts login, user linking, creation and condo navigation, and the view gets success or failure
 * callbacks for each. The view receives its presenter through BaseView. Failure callbacks carry
 * either a text message or a numeric error code.
 */
package br.welvora.app.signup.associasignup.register

import android.content.Context

import br.welvora.app.rest.entities.SignedUpUser
import br.welvora.app.rest.entities.signup.AisOwner

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.UserDataJson

interface RegisterContract {

    interface Presenter: BasePresenter {

        fun login(email: String, password: String, context: Context)

        fun linkUser(aisOwner: AisOwner, aisName: String?)

        fun navigateTo(condo: CondoJson)

        fun create(aisOwner: AisOwner, aisName: String?)
    }

    interface View: BaseView<Presenter> {

        fun loginSuccessful(loginData: LoginDataJson)

        fun loginFailed(e: String)

        fun unauthorized(loginData: LoginDataJson)

        fun userLinked(signedUpUser: SignedUpUser)

        fun userLinkFailed(error: Int)

        fun condoNavigationSuccessful(userData: UserDataJson, condo: CondoJson)

        fun condoNavigationFailed(e: String)

        fun created(user: SignedUpUser)

        fun creationFailed(error: Int)
    }
}
