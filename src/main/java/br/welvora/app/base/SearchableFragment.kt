/*
 * Fragment base that binds SearchView callbacks each time the options menu is prepared. Submits go
 * to handleQuery and closing goes to clearSearch. Opening the field fires the optional
 * onSearchExpanded. getSearchableFragment lets one fragment reach another Searchable fragment in
 * the same activity.
 */
package br.welvora.app.base

import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.View
import br.welvora.app.R

abstract class SearchableFragment : Fragment() {

    /**
     * Keeps the last view found. A prepare call with a null menu reattaches the listeners to this
     * earlier instance.
     */
    var searchView: SearchView? = null

    var onSearchExpanded: (() -> Unit)? = null

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        // The view is looked up again on each prepare, so the listeners bind to the instance
        // currently in the menu.
        if(menu != null) {
            searchView = menu?.findItem(R.id.action_search)?.actionView as? SearchView
        }

        searchView?.let { sv ->
            sv.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    handleQuery(query)

                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Returning false leaves text changes to the view's default handling.
                    return false
                }
            })

            sv.setOnSearchClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onSearchExpanded?.invoke()
                }
            })

            sv.setOnCloseListener(object: SearchView.OnCloseListener {
                override fun onClose(): Boolean {
                    clearSearch()
                    return false
                }
            })
        }
    }

    /**
     * Gives null when the fragment is detached or when the fragment with that id is not
     * Searchable.
     */
    fun getSearchableFragment(id: Int): Searchable? = activity?.let { act ->
        act.supportFragmentManager.findFragmentById(id) as? Searchable
    }

    abstract fun handleQuery(query: String)

    abstract fun clearSearch()
}
