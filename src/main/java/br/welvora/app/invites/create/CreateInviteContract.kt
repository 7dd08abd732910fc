/*
 * Declares the view and presenter pair for creating a neighbor invite: the presenter sends it, and
 * the view hears of success or failure.
 */
package br.welvora.app.invites.create

import br.welvora.app.rest.entities.NeighborInviteJson
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface CreateInviteContract {
    interface View : BaseView<Presenter> {
        fun inviteCreated(invite: NeighborInviteJson)
        fun inviteCreateFailed()
    }

    interface Presenter : BasePresenter {
        fun create(invite: NeighborInviteJson)
    }
}
