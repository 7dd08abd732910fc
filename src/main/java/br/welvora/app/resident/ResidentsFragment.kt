/*
 * Hosts the residents screen: a container that starts with the resident list, a two-tab bar that
 * switches it to invitation approval, and an options menu whose add item opens
 * AddResidentActivity. onViewCreated sets up the tabs and the admin flag from UserContext, and
 * onCreateOptionsMenu reads that flag to hide the add item. When the add screen returns RESULT_OK,
 * the list in the container is refreshed. Search calls are passed on to whatever searchable
 * fragment sits in the same container.
 */
package br.welvora.app.resident

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import br.welvora.app.R
import br.welvora.app.base.SearchableFragment
import br.welvora.app.extensions.setFragment
import br.welvora.app.invites.approval.InviteApprovalFragment
import br.welvora.app.resident.add.AddResidentActivity
import br.welvora.app.resident.list.ResidentListFragment
import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import kotlinx.android.synthetic.main.fragment_residents.*

class ResidentsFragment : SearchableFragment() {

    // Set in onViewCreated from the Neighbors ADMIN clearance for the current condo. It stays
    // false when there is no context or no current user, and the add item is then hidden.
    var isAdmin = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_residents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setFragment(ID, ResidentListFragment.newInstance())
        setHasOptionsMenu(true)

        context?.let {
            val userContext = UserContext.get(it)
            val currentUser = userContext.currentUser

            tabs.addTab(tabs.newTab().setText(getString(R.string.residents)))
            tabs.addTab(tabs.newTab().setText(getString(R.string.invitations)))

            // Both tabs are still added, but when currentUser.linkedToAssociaAccount is true the
            // bar is hidden and gets no listener, so the list is the only content.
            if(currentUser != null && currentUser.linkedToAssociaAccount) {
                tabs.visibility = View.GONE
            } else {
                tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                    }

                    override fun onTabSelected(tab: TabLayout.Tab) {

                        // Position 0 is the residents tab and 1 the invitations tab, in the order
                        // they were added. The options menu, and with it the add item, is only on
                        // while the list shows.
                        when (tab.position) {
                            0 -> {
                                setHasOptionsMenu(true)
                                setFragment(ID, ResidentListFragment.newInstance())
                            }
                            1 -> {
                                setHasOptionsMenu(false)
                                setFragment(ID, InviteApprovalFragment())
                            }
                        }
                    }

                })
            }

            isAdmin = currentUser?.hasClearance(Feature.Neighbors, Permission.ADMIN, UserContext.get(it).currentCondo) ?: false

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.residents, menu)
        if (!isAdmin) { menu?.findItem(R.id.add)?.isVisible = false }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.add -> {
                val intent = Intent(context, AddResidentActivity::class.java)
                startActivityForResult(intent, ResidentListFragment.REQ_ADD_RESIDENT)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an add-resident request that came back with RESULT_OK triggers a refresh, and only
        // if the list, not the invitations fragment, is in the container at that moment.
        if (requestCode == ResidentListFragment.REQ_ADD_RESIDENT && resultCode == Activity.RESULT_OK) {
            val f = activity?.supportFragmentManager?.findFragmentById(ID)

            if (f is ResidentListFragment) {
                f.refresh(f.condoId)
            }
        }
    }

    override fun handleQuery(query: String) {
        // Search goes to the child in the container; when no searchable child is found, the query
        // is dropped.
        val f = getSearchableFragment(ID)
        f?.handleQuery(query)
    }

    override fun clearSearch() {
        val f = getSearchableFragment(ID)
        f?.clearSearch()
    }

    companion object {
        const val ID = R.id.residentsContainer
    }
}
