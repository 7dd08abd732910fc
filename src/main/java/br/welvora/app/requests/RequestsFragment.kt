/*
 * Hosts a two-segment screen whose container shows either the list of requests that are not closed
 * or the category list, and swaps the child fragment when a segment is tapped. The pending list is
 * shown each time the view is created. Search queries and clears are passed on to whatever
 * searchable child is in the container, and the add menu item opens the request creation screen.
 * The options menu is shown only while the pending segment is active.
 */
package br.welvora.app.requests

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.base.SearchableFragment
import br.welvora.app.extensions.setFragment
import br.welvora.app.requests.categories.RequestCategoriesFragment
import br.welvora.app.requests.create.CreateRequestActivity
import br.welvora.app.requests.list.RequestListFragment
import br.welvora.app.widget.SegmentView

import io.solmetia.core.extensions.requireView
import io.solmetia.core.data.Section
import io.solmetia.core.util.analytics.Tracker

class RequestsFragment : SearchableFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_requests, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Turns the menu on together with the pending list below, because that is the segment
        // shown first.
        setHasOptionsMenu(true)

        // The NOT_CLOSED filter limits this list to requests that are not closed.
        setFragment(R.id.requestsContainer, RequestListFragment.newInstance(filterBy = NOT_CLOSED))

        // Change segments
        val segments = requireView().findViewById<SegmentView>(R.id.segments)
        segments.setActionPrimaryText(getString(R.string.title_pending))
        segments.setActionSecondaryText(getString(R.string.categories))

        segments.setActionPrimary(View.OnClickListener {
            Tracker.logEvent("segment_click", "type" to "open", Tracker.feature(Section.TRUSTEE_DISCUSSION))
            // Turns the menu back on, because the categories segment hides it.
            setHasOptionsMenu(true)
            setFragment(R.id.requestsContainer, RequestListFragment.newInstance(filterBy = NOT_CLOSED))
        })

        segments.setActionSecondary(View.OnClickListener {
            Tracker.logEvent("segment_click", "type" to "categories", Tracker.feature(Section.TRUSTEE_DISCUSSION))
            // Hides the options menu, so the add item cannot be used while categories are shown.
            setHasOptionsMenu(false)
            setFragment(R.id.requestsContainer, RequestCategoriesFragment.newInstance())
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.request, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the add item is handled here; the result of super is returned for every item, even
        // after the create screen has been started.
        when {
            item?.itemId == R.id.add -> {
                Tracker.logEvent("enter_form", Tracker.feature(Section.TRUSTEE_DISCUSSION))
                val intent = Intent(context, CreateRequestActivity::class.java)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun handleQuery(query: String) {
        // The query is forwarded only when getSearchableFragment finds a child in the container;
        // otherwise it is dropped.
        val fragment = getSearchableFragment(R.id.requestsContainer)
        if (fragment != null) fragment.handleQuery(query)
    }

    override fun clearSearch() {
        val fragment = getSearchableFragment(R.id.requestsContainer)
        if (fragment != null) fragment.clearSearch()
    }

    companion object {
        /**
         * Filter key passed to RequestListFragment for the pending segment.
         */
        const val NOT_CLOSED = "notClosed"
        fun newInstance() = RequestsFragment()
    }
}
