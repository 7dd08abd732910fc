/*
 * Binds the car request screen to its presenter: requestCar sends a request, and the view hears
 * back through requested or requestFailed.
 */
package br.welvora.app.carrequest

import br.welvora.app.rest.entities.ToSaveTrusteeDiscussionJson
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface CreateCarRequestContract {
    interface View: BaseView<Presenter> {
        fun requestFailed()
        fun requested(request: TrusteeDiscussionJson)
    }

    interface Presenter: BasePresenter {
        fun requestCar(request: ToSaveTrusteeDiscussionJson)
    }
}
