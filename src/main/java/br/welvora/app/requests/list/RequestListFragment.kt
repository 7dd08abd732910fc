/*
 * Shows a paged, searchable list of requests with pull-to-refresh. onCreate builds a
 * RequestListPresenter from the fragment arguments and the current condo, and the presenter calls
 * back into the show, add, empty and failed methods here. Scrolling asks the presenter for the
 * next page, while refresh, onStart and clearing the search reset it to the first page. The
 * adapter, scroll listener and synthetic views exist only after onViewCreated, so refresh must not
 * run before it.
 */
package br.welvora.app.requests.list

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.base.Searchable
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.defaultSpacing
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.InfiniteScrollListener
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.synthetic.main.fragment_request_list.*

class RequestListFragment : Fragment(), RequestListContract.View, Searchable {

    // Empty string when the current condo has no id; resolved on first use in onCreate.
    private val condoId by lazy {
        val userContext = UserContext.get(context)
        userContext.currentCondo.id ?: ""
    }

    private lateinit var adapter: RequestsAdapter
    override lateinit var presenter: RequestListContract.Presenter

    private lateinit var scrollListener: InfiniteScrollListener
    private var category: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        category = arguments?.getParcelable("category")
        val filterBy = arguments?.getString(ARG_FILTER_BY).orEmpty()
        presenter = RequestListPresenter(
            condoId,
            RequestService.Factory.create(),
            this,
            category,
            filterBy
        )
        // userId is assigned after construction but before onStart, so the "resident" argument
        // applies from the first getRequests call onward.
        presenter.subscribe()
        (presenter as RequestListPresenter).userId = arguments?.getString("resident")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_request_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RequestsAdapter()
        val layoutManager = LinearLayoutManager(context)

        requests.layoutManager = layoutManager
        requests.adapter = adapter
        requests.defaultSpacing()

        scrollListener = InfiniteScrollListener(::getRequests, layoutManager)

        requests.addOnScrollListener(scrollListener)

        refresh.enableTheme()

        refresh.setOnRefreshListener(::refresh)
    }

    override fun onStart() {
        super.onStart()
        // Each start discards the search text and page position and reloads from the first page.
        refresh()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears in-flight calls so their callbacks no longer reach this detached fragment.
        presenter.unsubscribe()
    }

    override fun handleQuery(query: String) {
        Tracker.logEvent("search", Tracker.feature(Section.TRUSTEE_DISCUSSION))
        // filter resets the page before applying the query, so the results replace the current
        // list.
        presenter.filter(query)
    }

    override fun clearSearch() {
        refresh()
    }

    private fun getRequests() {
        presenter.getRequests()
    }

    private fun refresh() {
        val requestListPresenter = (presenter as RequestListPresenter)
        // Resets search and page first so the load below fetches page 0; the scroll listener is
        // reset only after that load has started.
        requestListPresenter.clear()
        requestListPresenter.getRequests()
        scrollListener.clear()

    }

    override fun showRequests(requests: List<Request>) {
        emptyState.visibility = View.GONE
        this.requests.visibility = View.VISIBLE
        // A first page replaces the adapter contents; later pages go through addRequests instead.
        adapter.requests = requests.toMutableList()
    }

    override fun addRequests(requests: List<Request>) {
        adapter.addRequests(requests.toMutableList())
    }

    override fun getRequestsFailed() {
        root.showSnackBar(R.string.error_loading_trustee_discussions_next_page, Snackbar.LENGTH_LONG)
    }

    override fun showEmptyState() {
        emptyState.visibility = View.VISIBLE
        requests.visibility = View.GONE
    }

    override fun setLoading(active: Boolean) {
        // The safe call tolerates a missing view, since doFinally may report after the layout is
        // gone.
        refresh?.isRefreshing = active
    }


    companion object {
        const val ARG_FILTER_BY = "filterBy"

        /**
         * A null filterBy is read back as an empty string by the orEmpty call in onCreate.
         */
        fun newInstance(category: Category? = null, filterBy: String? = ""): RequestListFragment =
            RequestListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("category", category)
                    putString(ARG_FILTER_BY, filterBy)
                }
            }
    }

}
