/*
 * Builds a shortcuts screen with a titled toolbar, a list of shortcut entries for the current
 * user, and a search field that opens a separate results screen. onCreate sets up the toolbar
 * first, then fills the list through setupAdapter and wires clicks through setupListeners. Both
 * the search view and the edit text lead to startSearchResultActivity, which logs an event and
 * opens the results activity with a shared-element transition. With no user context, the list
 * stays empty and the hint keeps its layout value.
 */
package br.welvora.app.workspace.toolbar.omnisearch

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager

import br.welvora.app.R
import br.welvora.app.extensions.getAvailableShortcutTypes
import br.welvora.app.extensions.getShortcutHints
import br.welvora.app.extensions.htmlFields
import br.welvora.app.workspace.toolbar.searchresult.SearchResultActivity

import io.solmetia.core.data.UserContext
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.synthetic.main.activity_omni_search.*

class OmniSearchActivity : AppCompatActivity() {

    // Assigned in setupAdapter during onCreate, so reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: ShortcutAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_omni_search)
        setSupportActionBar(toolbar)

        toolbarLayout.isTitleEnabled = true
        toolbarLayout.title = getString(R.string.shortcuts)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The action bar's own title is hidden, so only the toolbarLayout title set above shows.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener {
            // Makes the navigation arrow act as the system back action.
            super.onBackPressed()
        }

        setupAdapter()
        setupListeners()

        // Picks one hint at random for each screen creation. A null user or an empty hint list
        // makes firstOrNull yield null, and the hint is left untouched.
        UserContext.get(this)?.let { user ->
            user.getShortcutHints(this).shuffled().firstOrNull()?.let {
                // The chosen hint fills the format argument of the search_example string.
                searchEditText.hint = String.format(getString(R.string.search_example), it)
            }
        }

        htmlFields(headline)
    }

    private fun setupListeners() {
        search.setOnClickListener {
            startSearchResultActivity()
        }

        searchEditText.setOnClickListener {
            startSearchResultActivity()
        }
    }

    private fun startSearchResultActivity() {
        Tracker.logEvent("field_click", Pair("feature", "omni"))
        val intent = Intent(this, SearchResultActivity::class.java)
        // The "searchBox" transition name must match the transitionName of a view in the target
        // layout for the search view to animate across.
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                search,
                "searchBox"
        ).toBundle()
        startActivity(intent, bundle)
    }

    private fun setupAdapter() {
        adapter = ShortcutAdapter("cta_shortcut")
        shortcuts.layoutManager = LinearLayoutManager(this)
        shortcuts.adapter = adapter
        // Assigning through the adapter's setter triggers a redraw. A missing user context gives
        // an empty list.
        adapter.shortcuts = UserContext.get(this)?.getAvailableShortcutTypes()?.toMutableList() ?: mutableListOf()
    }
}
