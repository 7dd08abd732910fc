/*
 * Pairs a view and a presenter for reviewing pending neighbor invites. The presenter lists,
 * approves or declines, and the view receives the list outcome and each invite's result.
 */
package br.welvora.app.invites.approval

import br.welvora.app.rest.entities.NeighborInviteJson
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface InviteApprovalContract {
    interface View : BaseView<Presenter> {
        fun showEmptyState()
        fun showInvites(invites: List<NeighborInviteJson>)
        fun showInvitesFailed()

        fun approved(invite: NeighborInviteJson)
        fun declined(invite: NeighborInviteJson)
        /**
         * The approve flag records which action failed, so the view can retry that same action.
         */
        fun approvalFailed(invite: NeighborInviteJson, message: String?, approve: Boolean)
    }

    interface Presenter : BasePresenter {
        fun list()

        fun approve(invite: NeighborInviteJson)
        fun decline(invite: NeighborInviteJson)
    }
}
