/*
 * Shows the assignments of one status category in a list with pull-to-refresh and search. onCreate
 * builds the adapter and a presenter backed by the assignment service, reads the status from the
 * launching intent, and asks the presenter to load that status. The View methods then update the
 * screen: they show the list or an empty state, show a load-failure snackbar, and toggle the
 * refresh spinner. Swipe-to-refresh and clearing the search reload the full list, while a
 * submitted query is passed to presenter.filter. The presenter is subscribed in onCreate and
 * unsubscribed in onDestroy.
 */
package br.welvora.app.assignments.list

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View

import br.welvora.app.R
import br.welvora.app.assignments.AssignmentStatus
import br.welvora.app.assignments.AssignmentsAdapter
import br.welvora.app.base.SearchableActivity
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment

import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.activity_category_assignments.*

class CategoryAssignmentsActivity : SearchableActivity(), AssignmentListContract.View {

    override lateinit var presenter: AssignmentListContract.Presenter

    lateinit var adapter: AssignmentsAdapter
    // Set from the intent in onCreate and used for both the toolbar title and every load request,
    // so it must be set before setList or getAssignments run.
    lateinit var status: AssignmentStatus

    // Lazy so the lookup runs only after setContentView has inflated the layout; first touched by
    // setSupportActionBar.
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_assignments)
        adapter = AssignmentsAdapter()
        presenter = AssignmentListPresenter(AssignmentService.Factory.create(), this)
        presenter.subscribe()

        // The launching intent must carry an AssignmentStatus under ARG_ASSIGNMENT_STATUS,
        // otherwise this cast throws.
        status = intent.extras.getSerializable(ARG_ASSIGNMENT_STATUS) as AssignmentStatus

        setSupportActionBar(toolbar)

        val menuHome = supportActionBar
        menuHome?.setHomeButtonEnabled(true)
        menuHome?.setDisplayHomeAsUpEnabled(true)
        menuHome?.setTitle(status.categoryTitle)

        setList()

        getAssignments()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.residents, menu)
        // Reuses the residents menu but hides its add action, so only the remaining items (such as
        // search) appear.
        val item = menu?.findItem(R.id.add)
        item?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    private fun setList() {
        val linearLayoutManager = LinearLayoutManager(this)
        assignments.layoutManager = linearLayoutManager
        // Attaches the adapter once here, and later loads replace its list rather than the
        // adapter.
        assignments.animatedAdapter(adapter)

        refresh.enableTheme()
        refresh.setOnRefreshListener {
            getAssignments()
        }
    }

    override fun handleQueryChange(query: String) {
    }

    override fun handleQuery(query: String) {
        presenter.filter(query)
    }

    // Clearing a search reloads from the service for the current status rather than undoing the
    // filter locally.
    override fun clearSearch() {
        getAssignments()
    }

    private fun getAssignments() {
        presenter.getAssignments(status)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun showAssignments(assignments: List<Assignment>) {
        refresh.visibility = View.VISIBLE
        emptyState.visibility = View.GONE
        // Hands the adapter a mutable copy, so later changes the adapter makes don't touch the
        // presenter's list.
        adapter.assignments = assignments.toMutableList()
    }

    override fun showEmptyState() {
        refresh.visibility = View.GONE
        emptyState.visibility = View.VISIBLE
    }

    override fun getAssignmentsFailed() {
        root.showSnackBar(R.string.load_assignments_failed, Snackbar.LENGTH_LONG)
    }

    override fun setLoading(active: Boolean) {
        refresh?.isRefreshing = active
    }

    companion object {
        const val ARG_ASSIGNMENT_STATUS = "assignment_status"
    }
}
