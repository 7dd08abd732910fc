/*
 * The presenter runs logout and reports the outcome through the view's success or failure
 * callback.
 */
package br.welvora.app.workspace.menu

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface MenuContract {

    interface View : BaseView<Presenter> {

        fun logoutSuccess()

        fun logoutFailed()
    }

    interface Presenter : BasePresenter {

        fun logout()
    }
}
