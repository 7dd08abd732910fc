/*
 * Runs the search screen: the user types a query, and pressing the keyboard's search action asks
 * the injected view model for shortcuts for the current condo. Three LiveData streams from the
 * view model drive the screen. Results fill the results list, the loading flag drives the progress
 * view, and any error shows a snackbar and the instructions. When the results begin with the EMPTY
 * marker item, the list of default shortcut types is shown alongside them. onCreate must inject
 * the view model before it subscribes to those streams and before any search can be sent.
 */
package br.welvora.app.workspace.toolbar.searchresult

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.arch.lifecycle.Observer
import br.welvora.app.R
import br.welvora.app.extensions.getAvailableShortcutTypes
import br.welvora.app.extensions.getShortcutHints
import br.welvora.app.extensions.hideKeyboard
import br.welvora.app.extensions.openKeyboard
import br.welvora.app.workspace.di.inject
import br.welvora.app.workspace.toolbar.omnisearch.ShortcutAdapter
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.setLoading
import io.solmetia.core.extensions.showSnackBar
import kotlinx.android.synthetic.main.activity_search_result.*
import javax.inject.Inject

class SearchResultActivity : AppCompatActivity() {

    /**
     * Set by inject(this) in onCreate; as a lateinit, reading it before that call throws.
     */
    @Inject internal lateinit var viewModel: SearchResultViewModel
    lateinit var adapter: SearchResultAdapter
    lateinit var defaultShortcutsAdapter: ShortcutAdapter

    private val omniSearch: FrameLayout by lazy { findViewById<FrameLayout>(R.id.omniSearch) }
    private val searchEditText: EditText by lazy { findViewById<EditText>(io.solmetia.core.R.id.searchEditText) }
    private val hint: TextView by lazy { findViewById<TextView>(R.id.hint) }

    /**
     * Read once, on first use, from the current condo; it may be null and is passed unchanged to
     * each search.
     */
    val condoId: String? by lazy { UserContext.get(this).getCurrentCondo().id }
    /**
     * Picks one shortcut hint at random for each activity instance. It is null when there are no
     * hints, which leaves the field hint and instructions text empty below.
     */
    private val hintText: String? by lazy { UserContext.get(this).getShortcutHints(this).shuffled().firstOrNull() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        omniSearch.visibility = View.VISIBLE

        inject(this)

        setupAdapter()
        setupDefaultShortcutAdapter()

        viewModel.response.observe(this@SearchResultActivity, Observer {
            it?.let {
                // Show the default shortcuts when the search found nothing
                if (it.firstOrNull()?.id == SearchResultAdapter.EMPTY) {
                    shortcuts.visibility = View.VISIBLE
                    shortcutsContainer.visibility = View.VISIBLE
                } else {
                    // An empty list also lands here, since firstOrNull() gives null, so the
                    // default shortcuts stay hidden.
                    shortcuts.visibility = View.GONE
                    shortcutsContainer.visibility = View.GONE
                }

                // The results list is made visible again here because starting a search hides it.
                adapter.results = it
                results.visibility = View.VISIBLE
            }
        })

        viewModel.loading.observe(this@SearchResultActivity, Observer { loading ->
            loading?.let {
                progress.setLoading(loading)
            }
        })

        // The error value itself is ignored; every emission shows the same snackbar and brings
        // back the instructions.
        viewModel.error.observe(this@SearchResultActivity, Observer { _ ->
            root.showSnackBar(R.string.omni_search_failed, Snackbar.LENGTH_LONG)
            searchInstructions.visibility = View.VISIBLE
            shortcuts.visibility = View.GONE
            shortcutsContainer.visibility = View.GONE
        })

        searchEditText.requestFocus()
        openKeyboard()

        // Returning doSearch consumes only the search action; other editor actions are left to the
        // default handling.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            val doSearch = actionId == EditorInfo.IME_ACTION_SEARCH

            if (doSearch) {
                // Blank queries, such as only spaces, send no request and just show the
                // instructions again.
                if (searchEditText.text.toString().isNotBlank()) {
                    viewModel.getShortcuts(condoId, searchEditText.text.toString())
                    hideKeyboard()
                    // Hides the previous results while the new request runs; the response observer
                    // shows them again.
                    searchInstructions.visibility = View.GONE
                    results.visibility = View.GONE
                    shortcutsContainer.visibility = View.GONE
                } else {
                    searchInstructions.visibility = View.VISIBLE
                }
            }
            doSearch
        }
        hint.visibility = View.GONE
        // When a hint exists, its text is put into the search_example format string; otherwise
        // both hints become the empty string.
        val formattedHint = if (hintText != null) {
            String.format(getString(R.string.search_example), hintText)
        } else ""

        searchEditText.hint = formattedHint
        instructionsHint.text = formattedHint
    }


    private fun setupAdapter() {
        val layoutManager = LinearLayoutManager(this)
        adapter = SearchResultAdapter()

        results.layoutManager = layoutManager
        results.isNestedScrollingEnabled = false
        results.adapter = adapter
    }
    private fun setupDefaultShortcutAdapter() {
        val ctx = this
        val layoutManager = LinearLayoutManager(ctx)
        defaultShortcutsAdapter = ShortcutAdapter("cta_shortcut_search")

        shortcuts.layoutManager = layoutManager
        shortcuts.isNestedScrollingEnabled = false
        shortcuts.adapter = defaultShortcutsAdapter

        // Falls back to an empty list when the user context or its shortcut types are null, so the
        // list shows no rows.
        defaultShortcutsAdapter.shortcuts = UserContext.get(ctx)?.getAvailableShortcutTypes()?.toMutableList() ?: mutableListOf()
    }
}
