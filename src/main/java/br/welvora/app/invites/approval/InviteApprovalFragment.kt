/*
 * Screen that lists pending neighbor invites for approval or decline. onCreate builds the
 * presenter, and its subscribe assigns itself back to presenter. The list is requested on every
 * onStart and on pull-to-refresh, and onDestroy unsubscribes. Adapter rows call approveInvite and
 * declineInvite. Presenter results come back through the View callbacks, which switch between the
 * list and the empty state or update single rows in the adapter.
 */
package br.welvora.app.invites.approval

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import br.welvora.app.R
import br.welvora.app.rest.api.NeighborInviteService
import br.welvora.app.rest.entities.NeighborInviteJson
import br.welvora.app.widget.ErrorDialog
import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar
import kotlinx.android.synthetic.main.fragment_invite_approval.*

class InviteApprovalFragment : Fragment(), InviteApprovalContract.View {

    override lateinit var presenter: InviteApprovalContract.Presenter
    private lateinit var adapter: InviteApprovalAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter's subscribe also sets view.presenter to this same instance.
        presenter = InviteApprovalPresenter(NeighborInviteService.Factory.create(), this)
        presenter.subscribe()
    }

    override fun onStart() {
        super.onStart()
        // The list reloads each time the fragment starts, including on return from another screen.
        getPendingInvites()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes in-flight requests, so their result callbacks no longer reach this
        // fragment.
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_approval, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Row callbacks go through these methods so that declining can be checked first.
        adapter = InviteApprovalAdapter(::approveInvite, ::declineInvite)
        val layoutManager = LinearLayoutManager(context)

        invites.layoutManager = layoutManager
        invites.animatedAdapter(adapter)

        refresh.enableTheme()
        refresh.setOnRefreshListener {
            getPendingInvites()
        }
    }

    private fun approveInvite(invite: NeighborInviteJson) {
        presenter.approve(invite)
    }

    private fun declineInvite(invite: NeighborInviteJson) {
        // A decline is sent only when the invite already carries a non-blank reason. Otherwise a
        // toast asks for one and no request is made.
        if (!invite.reason.isNullOrBlank()) {
            presenter.decline(invite)
        } else {
            Toast.makeText(activity, getString(R.string.reason_required), Toast.LENGTH_LONG).show()
        }
    }

    private fun getPendingInvites() {
        presenter.list()
    }

    override fun setLoading(active: Boolean) {
        // The synthetic view is null once the view is gone, and the ?. then skips the update if a
        // request finishes late.
        refresh?.isRefreshing = active
    }

    override fun showInvites(invites: List<NeighborInviteJson>) {
        this.invites?.visibility = View.VISIBLE
        emptyState?.visibility = View.GONE
        adapter.setInvites(invites)
    }

    override fun showEmptyState() {
        invites?.visibility = View.GONE
        emptyState?.visibility = View.VISIBLE
    }

    override fun showInvitesFailed() {
        val dialog = ErrorDialog.newInstance(getString(R.string.retrieve_invites_failed))
        dialog.setAction(getString(R.string.try_again)) {
            getPendingInvites()
            dialog.dismiss()
        }
        // With no attached activity the error dialog is simply not shown.
        activity?.supportFragmentManager?.let { dialog.show(it, "get_invites_failed") }
    }

    override fun approved(invite: NeighborInviteJson) {
        this.adapter.updateInvite(invite)
    }

    override fun declined(invite: NeighborInviteJson) {
        this.adapter.updateInvite(invite)
    }

    override fun approvalFailed(invite: NeighborInviteJson, message: String?, approve: Boolean) {
        // A null message falls back to the generic text, and the retry action repeats the same
        // action chosen by approve.
        view?.showSnackBar(message ?: getString(R.string.approval_failed), Snackbar.LENGTH_LONG, getString(R.string.try_again)) {
            if (approve) presenter.approve(invite) else presenter.decline(invite)
        }
        // The row is redrawn from the unchanged invite that was passed in.
        this.adapter.updateInvite(invite)
    }

}
