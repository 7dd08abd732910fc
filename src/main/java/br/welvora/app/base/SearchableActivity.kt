/*
 * Sends SearchView events from the options menu to three abstract hooks that a subclass
 * implements. The menu needs an R.id.action_search item whose action view is a SearchView, or each
 * step quietly does nothing.
 */
package br.welvora.app.base

import android.app.SearchManager
import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.view.Menu
import br.welvora.app.R

/**
 * Sets up the search view and its query and close listeners for searchable activities. Prevents boilerplate code.
 */
abstract class SearchableActivity : AppCompatActivity() {

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as? SearchManager
        val searchView = menu?.findItem(R.id.action_search)?.actionView as? SearchView

        // Links the view to this activity's searchable configuration. A missing SearchManager
        // passes null.
        searchView?.setSearchableInfo(searchManager?.getSearchableInfo(componentName))

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                handleQuery(query)
                // Returning true marks the submit as handled, so the view does not fire its
                // default search intent.
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                handleQueryChange(newText)
                // Each keystroke reaches handleQueryChange, not only submits.
                return true
            }
        })

        searchView?.setOnCloseListener(object: SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                clearSearch()
                // Returning false lets the SearchView run its default close behaviour, which
                // clears and collapses the field.
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    abstract fun handleQuery(query: String)

    abstract fun handleQueryChange(query: String)

    abstract fun clearSearch()
}
