/*
 * Shows who has viewed one content item, using the id, title, viewer count and last-edit date
 * passed as intent extras. onCreate builds the view model through a factory and a repository
 * chain. It then observes the error, loading and viewers LiveData and routes them to a snackbar,
 * the swipe-refresh spinner and the list adapter. refresh asks the view model for viewers. It runs
 * at startup, on swipe, and when the search is cleared or closed, while non-blank queries go to
 * viewModel.filter. viewModel is lateinit, so onCreate must assign it before any of these paths
 * run.
 */
package io.solmetia.core.widgets.seenby

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import io.solmetia.core.R
import io.solmetia.core.data.api.ViewersService
import io.solmetia.core.data.viewers.ViewersRemoteDataSource
import io.solmetia.core.data.viewers.ViewersRepository
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar
import java.util.Date
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator
import kotlinx.android.synthetic.main.activity_seen_by.*

class SeenByActivity : AppCompatActivity() {
    private lateinit var viewModel: SeenByViewModel
    private val adapter = SeenByAdapter()

    private val contentId: String? by lazy { intent.extras?.getString(ARG_CONTENT_ID) }
    private val contentTitle: String? by lazy { intent.extras?.getString(ARG_TITLE) }
    // Bundle.getInt returns 0 for a missing key, so this value is null only when there are no
    // extras at all.
    private val viewersCount: Int? by lazy { intent.extras?.getInt(ARG_VIEWERS_COUNT) }
    // This is first read when viewers arrive. The caller must put a Date under ARG_LAST_EDIT, or
    // the non-null cast throws.
    private val lastEdit: Date by lazy { intent.extras?.getSerializable(ARG_LAST_EDIT) as Date }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seen_by)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = contentTitle ?: ""

        viewModel = ViewModelProviders.of(this, SeenByViewModelFactory(ViewersRepository(ViewersRemoteDataSource(ViewersService.Factory.create())))).get(SeenByViewModel::class.java)

        // Every error emission shows the same fixed message, whatever its value.
        viewModel.error.observe(this, Observer { root.showSnackBar(getString(R.string.load_viewers_failed), Snackbar.LENGTH_LONG) })

        // A null loading value is treated as not refreshing.
        viewModel.loading.observe(this, Observer { refresh.isRefreshing = it ?: false })

        viewModel.viewers.observe(this, Observer { viewers ->
            viewers?.let {
                // Clearing first makes each emission replace the list rather than add to it.
                adapter.clear()
                adapter.setViewers(it.toMutableList(), lastEdit)
            }
        })

        viewers.apply {
            layoutManager = LinearLayoutManager(this@SeenByActivity)
            itemAnimator = SlideInUpAnimator()
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // activity's field is named explicitly.
            adapter = this@SeenByActivity.adapter
        }

        refresh.apply {
            enableTheme()

            setOnRefreshListener {
                refresh()
            }
        }

        displayInfo()
        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.seen_by, menu)

        val item: MenuItem = menu.findItem(R.id.search)

        val searchView = item.actionView as SearchView

        val listener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                viewModel.filter(query)
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                // An emptied query reloads the full list from the source instead of filtering.
                if (query.isBlank()) {
                    refresh()
                } else {
                    viewModel.filter(query)
                }
                return true
            }
        }

        searchView.setOnQueryTextListener(listener)

        searchView.setOnCloseListener {
            refresh()
            // Returning false leaves the SearchView's default close handling in place.
            false
        }

        return true
    }

    override fun onBackPressed() {
        finish()
    }

    override
    fun onOptionsItemSelected(
            item: MenuItem
    ): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Reports every menu item as handled.
        return true
    }

    private fun displayInfo() {
        if (viewersCount != null) {
            // Exactly 1 picks the singular string. Any other count, such as 0 or 5, picks the
            // plural.
            val stringId = if (viewersCount == 1) {
                R.string.count_users_s
            } else {
                R.string.count_users_p
            }

            count.text = String.format(getString(stringId), viewersCount)
        } else {
            count.visibility = View.GONE
        }
    }

    private fun refresh() {
        // No request is made unless both the content id and the count came in the extras.
        if (contentId != null && viewersCount != null) {
            viewModel.getViewers(contentId!!, viewersCount!!)
        }
    }

    // These are the extra keys a launching caller must use.
    companion object {
        const val ARG_CONTENT_ID = "content_id"
        const val ARG_TITLE = "title"
        const val ARG_VIEWERS_COUNT = "viewers_count"
        const val ARG_LAST_EDIT = "last_edit"
    }
}
