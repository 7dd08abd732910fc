/*
 * Renders each neighbor invite as a row showing its email, creation date and a status that picks
 * the icon, text and any action button. The hosting screen hands over a full list through
 * setInvites, and RecyclerView then calls onBindViewHolder, which passes one invite to the
 * holder's bind and then to setStatus. Only the resend action leaves the adapter, through the
 * onResendClick callback given at construction. Opening a request starts an activity directly from
 * the row.
 */
package br.welvora.app.invites.list

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.requests.create.CreateRequestActivity
import br.welvora.app.rest.entities.NeighborInviteJson
import br.welvora.app.rest.entities.NeighborInviteStatus
import br.welvora.app.util.DateFormatter

import io.solmetia.core.extensions.setTextFromHtml

/**
 * onResendClick receives the invite whose resend button was tapped; the adapter itself sends
 * nothing.
 */
class InvitesListAdapter(
        val onResendClick: (NeighborInviteJson) -> Unit
) : RecyclerView.Adapter<InvitesListAdapter.InviteViewHolder>() {
    /**
     * Starts empty, so getItemCount is zero until setInvites is called.
     */
    private var invites: List<NeighborInviteJson> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder =
            InviteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_invite, parent, false))

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        holder.bind(invites[position])
    }

    override fun getItemCount(): Int = invites.size

    fun setInvites(invites: List<NeighborInviteJson>) {
        // toMutableList copies the caller's list, so later changes to that list do not reach the
        // adapter; notifyDataSetChanged then rebinds every visible row.
        this.invites = invites.toMutableList()
        notifyDataSetChanged()
    }

    inner class InviteViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept so the click handlers act on the invite last bound to this recycled holder; bind
         * always sets it before the button can be shown.
         */
        private lateinit var invite: NeighborInviteJson
        val reasonLbl: TextView = itemView.findViewById(R.id.reasonLbl)
        val reason: TextView = itemView.findViewById(R.id.reason)
        val inviteStatus: TextView = itemView.findViewById(R.id.status)
        val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
        val email: TextView = itemView.findViewById(R.id.email)
        val date: TextView = itemView.findViewById(R.id.date)
        val action: Button = itemView.findViewById(R.id.action)

        fun bind(invite: NeighborInviteJson) {
            this.invite = invite

            email.text = invite.email
            date.text = DateFormatter(itemView.context).getDayMonth(invite.creationDate)

            setStatus(invite)
        }

        private fun setStatus(invite: NeighborInviteJson) {
            // Holders are reused, so optional views are hidden first; otherwise a DECLINED row's
            // reason or a SENT row's button would stay on a reused APPROVED row.
            action.visibility = View.GONE
            reasonLbl.visibility = View.GONE
            reason.visibility = View.GONE
            when (invite.status) {
                NeighborInviteStatus.SENT -> {
                    inviteStatus.setTextFromHtml(R.string.invitation_sent)
                    statusIcon.setImageResource(R.drawable.ic_invite_sent)
                    action.visibility = View.VISIBLE
                    action.text = itemView.context.getText(R.string.send_again)
                    // The listener is replaced on each bind, so a reused button never fires for an
                    // earlier invite.
                    action.setOnClickListener { sendAgain() }
                }
                NeighborInviteStatus.PENDING -> {
                    inviteStatus.setTextFromHtml(R.string.invitation_waiting)
                    statusIcon.setImageResource(R.drawable.ic_invite_waiting)
                    action.visibility = View.VISIBLE
                    action.text = itemView.context.getText(R.string.open_request)
                    // The same button gets a different label and handler here than in the SENT
                    // case.
                    action.setOnClickListener { openRequest() }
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
                // A null status sets neither text nor icon, leaving whatever those views already
                // held.
                null -> {}
            }
        }

        fun sendAgain() {
            onResendClick(invite)
        }

        fun openRequest() {
            // No extras are added, so the activity opens without any data from this invite.
            val intent = Intent(itemView.context, CreateRequestActivity::class.java)
            itemView.context.startActivity(intent)
        }
    }
}
