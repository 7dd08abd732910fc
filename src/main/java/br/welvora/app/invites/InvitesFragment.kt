/*
 * Hosts the invite screens in one container and opens on the invite-creation screen. If the
 * current user's linkedToAssociaAccount flag is true, the segment control is hidden and only the
 * creation screen is offered. Otherwise the two segment actions swap the container between the
 * creation screen and the invite list.
 */
package br.welvora.app.invites

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.welvora.app.R
import br.welvora.app.extensions.setFragment
import br.welvora.app.invites.create.CreateInviteFragment
import br.welvora.app.invites.list.InvitesListFragment
import io.solmetia.core.data.UserContext
import kotlinx.android.synthetic.main.fragment_invites.*

class InvitesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The creation screen is set before the user check, so it is shown in both branches.
        setFragment(R.id.container, CreateInviteFragment())

        // With no attached context the segment setup is skipped, and segments keep whatever state
        // the layout gives them.
        context?.let {
            val userContext = UserContext.get(it)
            val currentUser = userContext.currentUser
            // A null currentUser or a null flag does not equal true, so both count as unlinked and
            // keep the segments.
            if (currentUser?.linkedToAssociaAccount == true) {
                segments.visibility = View.GONE
            } else {
                segments.setActionPrimaryText(getString(R.string.send_invitations))
                segments.setActionSecondaryText(getString(R.string.my_invitations))
                segments.setActionPrimary {
                    setFragment(R.id.container, CreateInviteFragment())
                }
                segments.setActionSecondary {
                    setFragment(R.id.container, InvitesListFragment())
                }
            }
        }
    }
}
