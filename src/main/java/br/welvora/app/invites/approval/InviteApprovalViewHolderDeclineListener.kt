/*
 * Click listener that forwards every tap to the view holder's decline.
 */
package br.welvora.app.invites.approval

import android.view.View

internal class InviteApprovalViewHolderDeclineListener(private val holder: InviteApprovalAdapter.InviteApprovalViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.decline()
    }

}
