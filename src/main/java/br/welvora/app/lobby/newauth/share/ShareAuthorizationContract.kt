/*
 * The presenter fetches a guest pass for an authorization, and the view receives either the
 * decoded image together with that authorization or a failure.
 */
package br.welvora.app.lobby.newauth.share

import android.graphics.Bitmap
import br.welvora.app.rest.entities.LobbyAuthJson
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface ShareAuthorizationContract {

    interface View: BaseView<Presenter> {
        fun guestPassRetrieved(bitmap: Bitmap, auth: LobbyAuthJson)

        fun getGuestPassFailed()
    }

    interface Presenter: BasePresenter {
        fun getGuestPass(auth: LobbyAuthJson)
    }
}
