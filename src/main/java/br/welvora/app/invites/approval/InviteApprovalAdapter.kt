/*
 * Holds a private mutable copy of the invites and binds each one to a row showing email, creation
 * day and month, creator, and a status text and icon. Approve and decline only call the owner's
 * callbacks. The owner can then push the changed invite back through updateInvite, which redraws
 * just that row. Each view holder keeps the last bound invite and a small decline state: a first
 * decline tap reveals the reason input and hides approve, a second hands the reason to the owner,
 * and cancel or a rebind resets it.
 */
package br.welvora.app.invites.approval

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.entities.NeighborInviteJson
import br.welvora.app.rest.entities.NeighborInviteStatus
import br.welvora.app.util.DateFormatter

import io.solmetia.core.extensions.setTextFromHtml

/**
 * Shows the condo's neighbor invites to an admin. Pending invites can be approved, or declined
 * with a reason; the owner decides how approve and decline are carried out.
 */
class InviteApprovalAdapter(
        val onApproveClick: (NeighborInviteJson) -> Unit,
        val onDeclineClick: (NeighborInviteJson) -> Unit
) : RecyclerView.Adapter<InviteApprovalAdapter.InviteApprovalViewHolder>() {
    private var invites: MutableList<NeighborInviteJson> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteApprovalViewHolder =
            InviteApprovalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_invite_approval, parent, false))

    override fun onBindViewHolder(holder: InviteApprovalViewHolder, position: Int) {
        holder.bind(invites[position])
    }

    override fun getItemCount(): Int = invites.size

    fun setInvites(invites: List<NeighborInviteJson>) {
        // Copied so later updates change this list, not the caller's.
        this.invites = invites.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Replaces the invite with the same id (NeighborInviteJson equality) and redraws its row.
     */
    fun updateInvite(invite: NeighborInviteJson) {
        val index = invites.indexOf(invite)
        // An invite not in the list is ignored, so an update for a removed or unknown invite does
        // nothing.
        if (index >= 0) {
            invites[index] = invite
            notifyItemChanged(index)
        }
    }

    inner class InviteApprovalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on each bind. The click listeners read it when tapped, so a recycled holder acts on
         * the invite it currently shows.
         */
        private lateinit var invite: NeighborInviteJson
        val inviteStatus: TextView = itemView.findViewById(R.id.status)
        val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
        val email: TextView = itemView.findViewById(R.id.email)
        val date: TextView = itemView.findViewById(R.id.date)
        val createdBy: TextView = itemView.findViewById(R.id.createdBy)
        val reasonLbl: TextView = itemView.findViewById(R.id.reasonLbl)
        val reason: TextView = itemView.findViewById(R.id.reason)
        val reasonInput: EditText = itemView.findViewById(R.id.reasonInput)
        val actions: View = itemView.findViewById(R.id.actions)
        val approve: Button = itemView.findViewById(R.id.approve)
        val decline: Button = itemView.findViewById(R.id.decline)
        val cancelDecline: Button = itemView.findViewById(R.id.cancelDecline)

        init {
            approve.setOnClickListener { onApproveClick(invite) }
            decline.setOnClickListener(InviteApprovalViewHolderDeclineListener(this))
            cancelDecline.setOnClickListener(InviteApprovalViewHolderCancelDeclineListener(this))
        }

        fun bind(invite: NeighborInviteJson) {
            this.invite = invite

            email.text = invite.email
            date.text = DateFormatter(itemView.context).getDayMonth(invite.creationDate)
            createdBy.text = invite.createdBy?.toString()
            // Holders are recycled, so a row left mid-decline is reset before it shows another
            // invite.
            cancelDecline()

            // Hidden first and shown again only in the DECLINED branch, so a reason never carries
            // over from a previously bound row.
            reasonLbl.visibility = View.GONE
            reason.visibility = View.GONE
            // Only pending invites wait for the admin, so only they show the actions.
            actions.visibility = if (invite.status == NeighborInviteStatus.PENDING) View.VISIBLE else View.GONE
            when (invite.status) {
                NeighborInviteStatus.SENT -> {
                    inviteStatus.setTextFromHtml(R.string.invitation_sent)
                    statusIcon.setImageResource(R.drawable.ic_invite_sent)
                }
                NeighborInviteStatus.PENDING -> {
                    inviteStatus.setTextFromHtml(R.string.invitation_waiting)
                    statusIcon.setImageResource(R.drawable.ic_invite_waiting)
                }
                NeighborInviteStatus.APPROVED -> {
                    inviteStatus.setTextFromHtml(R.string.invitation_approved)
                    statusIcon.setImageResource(R.drawable.ic_invite_approved)
                }
                NeighborInviteStatus.DECLINED -> {
                    inviteStatus.setTextFromHtml(R.string.invitation_declined)
                    statusIcon.setImageResource(R.drawable.ic_invite_declined)
                    reasonLbl.visibility = View.VISIBLE
                    reason.visibility = View.VISIBLE
                    reason.text = invite.reason
                }
                // Nothing is set for an invite without a status.
                null -> {}
            }
        }

        /**
         * The first tap opens the reason input; the next one declines with the typed reason.
         */
        fun decline() {
            if (reasonInput.visibility != View.VISIBLE) {
                reasonInput.visibility = View.VISIBLE
                cancelDecline.visibility = View.VISIBLE
                approve.visibility = View.GONE
            } else {
                // Stored on the invite object itself before the callback, so the owner reads the
                // reason from the invite. An untouched input gives an empty reason.
                invite.reason = reasonInput.text.toString()
                onDeclineClick(invite)
            }
        }

        fun cancelDecline() {
            // Clears the typed reason so it is not carried to the next decline or to the next
            // invite bound to this holder.
            reasonInput.text.clear()
            reasonInput.visibility = View.GONE
            cancelDecline.visibility = View.GONE
            approve.visibility = View.VISIBLE
        }
    }
}
