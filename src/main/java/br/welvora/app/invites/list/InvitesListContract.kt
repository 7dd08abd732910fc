/*
 * Pairs the presenter that lists and resends invites with the view that shows results or failures;
 * resendFailed carries the id so a retry can be made.
 */
package br.welvora.app.invites.list

import br.welvora.app.rest.entities.NeighborInviteJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface InvitesListContract {
    interface Presenter: BasePresenter {
        fun list()

        fun resendInvite(inviteId: String)
    }

    interface View: BaseView<Presenter> {
        fun showInvites(invites: List<NeighborInviteJson>)

        fun showInvitesFailed()

        fun resent(invite: NeighborInviteJson)

        fun resendFailed(inviteId: String, e: Throwable)
    }
}
