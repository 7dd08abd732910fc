/*
 * Shows pending assignments in a refreshable list and passes search input to its presenter. The
 * presenter is built in onCreate and released in onDestroy, while the list widgets are wired in
 * onViewCreated. Data is fetched on every onStart and on every pull to refresh. Results come back
 * through the view callbacks, which look up widgets null-safely, so they do nothing once the view
 * is gone.
 */
package br.welvora.app.assignments.list

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import br.welvora.app.R
import br.welvora.app.assignments.AssignmentStatus
import br.welvora.app.assignments.AssignmentsAdapter
import br.welvora.app.base.Searchable
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.defaultSpacing
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.widgets.EmptyStateView

class AssignmentListFragment : Fragment(), Searchable, AssignmentListContract.View {

    override lateinit var presenter: AssignmentListContract.Presenter
    /**
     * Assigned in onViewCreated, so a new adapter is made each time the view is created again.
     */
    lateinit var adapter: AssignmentsAdapter

    companion object {
        fun newInstance(): AssignmentListFragment = AssignmentListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // subscribe only sets the view's presenter, which here is already this instance.
        presenter = AssignmentListPresenter(AssignmentService.Factory.create(), this)
        presenter.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here disposes requests still in flight, so their callbacks never reach a
        // destroyed fragment.
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_assignments_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = AssignmentsAdapter()
        val layoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.assignments).layoutManager = layoutManager
        this.view!!.findViewById<RecyclerView>(R.id.assignments).defaultSpacing()
        this.view!!.findViewById<RecyclerView>(R.id.assignments).animatedAdapter(adapter)
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).enableTheme()
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getAssignments()
        }
    }

    override fun onStart() {
        super.onStart()
        // Refetching on every start replaces any filtered list on screen with the full pending
        // list.
        getAssignments()
    }

    private fun getAssignments() {
        // This always asks for PENDING, and the presenter sends that name to the service in lower
        // case.
        presenter.getAssignments(AssignmentStatus.PENDING)
    }

    /**
     * Filtering works on the last fetched list and makes no network call.
     */
    override fun handleQuery(query: String) {
        presenter.filter(query)
    }

    override fun clearSearch() {
        // Clearing the search fetches from the server again instead of reusing the cached list.
        getAssignments()
    }

    override fun showAssignments(assignments: List<Assignment>) {
        // A filter with no matches also arrives here with an empty list, so an empty list is shown
        // rather than the empty state.
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.visibility = View.VISIBLE
        view?.findViewById<EmptyStateView>(R.id.emptyState)?.visibility = View.GONE
        // toMutableList gives the adapter its own copy of the list.
        adapter.assignments = assignments.toMutableList()
    }

    override fun getAssignmentsFailed() {
        view?.findViewById<FrameLayout>(R.id.root)?.showSnackBar(R.string.load_assignments_failed, Snackbar.LENGTH_LONG)
    }

    override fun showEmptyState() {
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.visibility = View.GONE
        view?.findViewById<EmptyStateView>(R.id.emptyState)?.visibility = View.VISIBLE
    }

    override fun setLoading(active: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.let {
            it.isRefreshing = active
        }
    }
}
