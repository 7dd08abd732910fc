/*
 * Assignments screen whose two-segment switch swaps the child fragment in R.id.container between
 * the pending list and the category list. The options menu holds an add action, hidden from anyone
 * who is not an Assignments admin, that opens the create screen. Search queries and clears go to
 * whatever searchable fragment is currently in the container.
 */
package br.welvora.app.assignments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.assignments.categories.AssignmentCategoryListFragment
import br.welvora.app.assignments.create.CreateAssignmentActivity
import br.welvora.app.assignments.list.AssignmentListFragment
import br.welvora.app.base.SearchableFragment
import br.welvora.app.extensions.isAdmin
import br.welvora.app.extensions.setFragment
import br.welvora.app.widget.SegmentView

import io.solmetia.core.data.Feature

class AssignmentsFragment : SearchableFragment() {
    companion object {
        fun newInstance(): AssignmentsFragment {
            return AssignmentsFragment()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assignments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu is enabled first because the list segment is shown first.
        setHasOptionsMenu(true)
        // Each view creation starts with the pending list in the container.
        setFragment(R.id.container, AssignmentListFragment.newInstance())
        getView()!!.findViewById<SegmentView>(R.id.segments).apply {
            setActionPrimaryText(getString(R.string.title_pending))
            setActionSecondaryText(getString(R.string.categories))
            setActionPrimary(View.OnClickListener {
                // Turning the menu on for the list and off for categories shows the add action
                // only while the list is displayed.
                setHasOptionsMenu(true)
                // The this@ qualifier is needed because inside apply the receiver is the
                // SegmentView, not the fragment.
                this@AssignmentsFragment.setFragment(R.id.container, AssignmentListFragment.newInstance())
            })
            setActionSecondary(View.OnClickListener {
                setHasOptionsMenu(false)
                this@AssignmentsFragment.setFragment(R.id.container, AssignmentCategoryListFragment.newInstance())
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.assignment, menu)
        val add = menu?.findItem(R.id.add)
        // The item is inflated for everyone and then hidden, so non-admins never see it.
        if (!isAdmin(Feature.Assignments))
            add?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.add)
            startActivity(Intent(context, CreateAssignmentActivity::class.java))
        return super.onOptionsItemSelected(item)
    }

    override fun handleQuery(query: String) {
        // If the container holds no searchable fragment, the query is dropped.
        getSearchableFragment(R.id.container)?.handleQuery(query)
    }

    override fun clearSearch() {
        getSearchableFragment(R.id.container)?.clearSearch()
    }
}
