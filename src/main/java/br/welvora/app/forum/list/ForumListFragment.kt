/*
 * Shows a paged forum list. onViewCreated runs first and sets up the RecyclerView, item clicks,
 * infinite scrolling and pull-to-refresh. onActivityCreated then gets the view model and observes
 * its LiveData for items, errors, loading, screen state and the active category. Refresh, search,
 * category filtering and a RESULT_OK return from a discussion all clear the adapter before asking
 * the view model for data, because each page the view model emits is appended to the list.
 */
package br.welvora.app.forum.list

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.base.Searchable
import br.welvora.app.discussion.DiscussionDetailsAndCommentsActivity_

import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.onBottomReached
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.InfiniteScrollListener
import io.solmetia.core.widgets.stateview.State

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator

import kotlinx.android.synthetic.main.fragment_forum_list.*

class ForumListFragment : Fragment(), Searchable {

    companion object {
        /**
         * Request code used to open a discussion. A RESULT_OK reply carrying it reloads the list.
         */
        const val UPDATE_TOPIC = 2
    }

    // Looked up lazily in the host activity. If the first read happens while detached, the null
    // result is cached.
    private val toolbar by lazy { activity?.findViewById<Toolbar>(R.id.toolbar) }
    val adapter = ForumAdapter()
    // Assigned in views(). refresh() uses it, so calling refresh() before onViewCreated throws
    // UninitializedPropertyAccessException.
    lateinit var infiniteListener: InfiniteScrollListener
    lateinit var viewModel: ForumListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forum_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ForumListViewModelFactory.inject(this)
        bindings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        views()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored.
        if (requestCode == UPDATE_TOPIC && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    private fun views() {
        // The clicked item is passed as an extra, and the activity is started for a result so that
        // its RESULT_OK triggers refresh().
        adapter.onItemClick = {
            val intent = Intent(context, DiscussionDetailsAndCommentsActivity_::class.java)
            intent.putExtra("EXTRA_DISCUSSION", it)
            startActivityForResult(intent, UPDATE_TOPIC)
        }
        forum.layoutManager = LinearLayoutManager(context)
        forum.itemAnimator = SlideInUpAnimator()
        // The returned listener is kept so refresh() can reset its paging state.
        infiniteListener = forum.onBottomReached {
            viewModel.getNextPage()
        }
        forum.adapter = adapter
        refresh.enableTheme()
        refresh.setOnRefreshListener {
            refresh()
        }
    }

    private fun bindings() {
        viewModel.forum.observe(viewLifecycleOwner, Observer { forum ->
            if (forum != null) {
                // Items are appended, not replaced, so callers clear the adapter before requesting
                // a new list.
                adapter.add(forum)
            }
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { message ->
            if (message != null) {
                refresh.showSnackBar(message, Snackbar.LENGTH_LONG)
            }
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading != null) {
                refresh.isRefreshing = isLoading
            }
        })
        // A null state falls back to State.NONE.
        viewModel.state.observe(viewLifecycleOwner, Observer { state: State? ->
            stateView.state = state ?: State.NONE
        })
        // The emitted value is ignored. Any emission hides both the toolbar button and the filter
        // label, and nothing here shows them again.
        viewModel.hideFilterButton.observe(viewLifecycleOwner, Observer {
            toolbar?.findViewById<View>(R.id.hopper)?.visibility = View.GONE
            filteredByRoot.visibility = View.GONE
        })
        // A null category shows the all-categories text.
        viewModel.filteredBy.observe(viewLifecycleOwner, Observer { category ->
            filteredBy.text = category ?: context?.getString(R.string.all_categories ).orEmpty()
        })
    }

    fun refresh() {
        // Items are cleared and scroll paging reset before the reload, so the first page starts an
        // empty list.
        adapter.clear()
        infiniteListener.clear()
        viewModel.refresh()
    }

    override fun handleQuery(query: String) {
        // Only the items are cleared here. The scroll listener keeps its state.
        adapter.clear()
        viewModel.search(query)
    }

    override fun clearSearch() = refresh()

    fun openCategoryFilter() {
        val dialog = ForumFilterBottomDialog.newInstance(categories = viewModel.categories, selectedCategoryId = viewModel.categoryId)

        // The list is cleared and reloaded only when needToFilter accepts the chosen id.
        dialog.onDismiss = { categoryId ->
            if (viewModel.needToFilter(categoryId)) {
                adapter.clear()
                viewModel.filter(categoryId)
            }
        }

        dialog.show(fragmentManager, "filter_bottom_sheet")
    }


}
