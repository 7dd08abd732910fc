/*
 * Hosts the invite list screen and forwards user actions to the presenter, which answers through
 * the View methods here. onCreate builds the presenter with the invite service, and onViewCreated
 * then creates the adapter and wires pull-to-refresh and the empty state. subscribe in onResume
 * runs after the view exists, so callbacks such as showInvites find the lateinit adapter set. Both
 * are released in onPause through unsubscribe.
 */
package br.welvora.app.invites.list

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.rest.api.NeighborInviteService
import br.welvora.app.rest.entities.NeighborInviteJson
import br.welvora.app.widget.ErrorDialog

import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.fragment_invites_list.*

class InvitesListFragment: Fragment(), InvitesListContract.View {
    private lateinit var adapter : InvitesListAdapter
    override lateinit var presenter: InvitesListContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = InvitesListPresenter(NeighborInviteService.Factory.create(), this)
    }

    override fun onResume() {
        super.onResume()
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_invites_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = InvitesListAdapter {
            // The id must be non-null; a null id throws here before the presenter is reached.
            invite -> presenter.resendInvite(invite.id!!)
        }

        invites.layoutManager = LinearLayoutManager(context)
        invites.animatedAdapter(adapter)
        refresh.enableTheme()
        // Pull-to-refresh and a tap on the empty state both reload the full list.
        refresh.setOnRefreshListener { presenter.list() }
        emptyState.setOnClickListener { presenter.list() }
    }

    override fun setLoading(active: Boolean) {
        refresh.isRefreshing = active
    }

    override fun showInvites(invites: List<NeighborInviteJson>) {
        // An empty result swaps the list for the empty state, yet the adapter is still updated
        // below so old rows are cleared.
        if (invites.isEmpty()) {
            emptyState.visibility = View.VISIBLE
            this.invites.visibility = View.GONE
        } else {
            emptyState.visibility = View.GONE
            this.invites.visibility = View.VISIBLE
        }

        adapter.setInvites(invites)
    }

    override fun showInvitesFailed() {
        val dialog = ErrorDialog.newInstance(getString(R.string.retrieve_invites_failed))
        // Try again reloads the list and closes the dialog.
        dialog.setAction(getString(R.string.try_again), {
            presenter.list()
            dialog.dismiss()
        })
        dialog.show(activity?.supportFragmentManager, "error_get_invite")
    }

    override fun resent(invite: NeighborInviteJson) {
        // The email is appended straight after the resource text, so any spacing must come from
        // the string itself.
        view?.showSnackBar(getString(R.string.invite_resent) + invite.email,
                Snackbar.LENGTH_LONG,
                getString(R.string.ok),
                {}
        )
    }

    override fun resendFailed(inviteId: String, e: Throwable) {
        // The retry action resends with the same id, which is why the contract passes inviteId
        // back on failure.
        view?.showSnackBar(getString(R.string.resend_failed),
                Snackbar.LENGTH_LONG,
                getString(R.string.try_again),
                { presenter.resendInvite(inviteId) }
        )
    }
}
