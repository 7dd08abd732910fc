/*
 * Shows a request list limited to one category, which is read from the launching intent, and
 * titles the toolbar with that category's name. Search queries and clears go straight to the
 * single list fragment created in onCreate, so onCreate must run before either search call. The
 * add menu item is hidden here.
 */
package br.welvora.app.requests.categories

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu

import br.welvora.app.R
import br.welvora.app.base.SearchableActivity
import br.welvora.app.extensions.setFragment
import br.welvora.app.requests.list.RequestListFragment
import br.welvora.app.rest.entities.discussion.trustee.category.Category

class FilteredRequestListActivity : SearchableActivity() {

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private lateinit var fragment: RequestListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filtered_request_list)

        // This is null when the intent lacks ARG_CATEGORY; the toolbar title is then null as well.
        val category = intent.getParcelableExtra<Category>(ARG_CATEGORY)

        fragment = RequestListFragment.newInstance(category = category)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = category?.name

        setFragment(R.id.requestsContainer, fragment)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.request, menu)

        // Reuses the request menu but hides its add item, so no new request can be started from
        // this filtered view.
        menu?.findItem(R.id.add)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun clearSearch() = fragment.clearSearch()

    override fun handleQuery(query: String) = fragment.handleQuery(query)

    /**
     * Changes to the query text do nothing here; only handleQuery reaches the fragment.
     */
    override fun handleQueryChange(query: String) {}

    companion object {
        const val ARG_CATEGORY = "category"
    }
}
