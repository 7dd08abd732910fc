/*
 * Lists the residents of the user's current condo and hands the tapped one back to the caller: its
 * value goes in the "message" extra with RESULT_OK, while toolbar navigation returns
 * RESULT_CANCELED. onCreate injects the view model, builds the list and refresh views, attaches
 * LiveData observers for loading, residents and error, then starts the first fetch. Search
 * callbacks only set or clear viewModel.query.
 */
package br.welvora.app.widget.residentselector

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View

import br.welvora.app.R
import br.welvora.app.base.SearchableActivity
import br.welvora.app.widget.residentselector.di.inject

import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.defaultSpacing
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.getStringFromResourceId
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.activity_resident_selector.*

import javax.inject.Inject

class ResidentSelectorActivity : SearchableActivity () {

    @Inject
    internal lateinit var viewModel: ResidentSelectorViewModel

    private lateinit var adapter: ResidentSelectorAdapter

    private val toolbar : Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resident_selector)

        // Configure toolbar
        setSupportActionBar (toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled (false)

        toolbar.setNavigationOnClickListener {
            setResult (Activity.RESULT_CANCELED)
            finish()
        }

        val userContext = UserContext.get (this)
        // The view model is injected only when the current condo has an id. Injection must come
        // before setupBindings and fetch, because both read the lateinit viewModel.
        userContext.currentCondo.id?.let { condoId ->
            inject (condoId, this)
        }

        // Views are set up before bindings because the residents observer calls
        // adapter.setResidents, and adapter is lateinit until setupViews runs.
        setupViews ()
        setupBindings ()
        viewModel.fetch ()
    }

    override fun onCreateOptionsMenu (menu: Menu?) : Boolean {
        menuInflater.inflate (R.menu.residents_selector, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // #region SearchableActivity

    override fun clearSearch () {
        viewModel.query = null
    }

    override fun handleQueryChange (query: String) {
        viewModel.query = query
    }

    override fun handleQuery (query: String) {
        viewModel.query = query
    }

    // #endregion

    private fun setupViews () {

        // The adapter calls this with the chosen resident's value, and the activity then finishes
        // immediately with that result.
        adapter = ResidentSelectorAdapter {
            val returnIntent = Intent ()
            returnIntent.putExtra ("message", it)
            setResult (Activity.RESULT_OK, returnIntent)
            finish ()
        }
        residents.layoutManager = LinearLayoutManager (this)
        residents.defaultSpacing()
        residents.adapter = adapter

        refresh.enableTheme()
        refresh.setOnRefreshListener {
            viewModel.fetch ()
            // Pull-to-refresh starts a new fetch and then resets the query to null, so the
            // refreshed list is not held to the old search text.
            clearSearch ()
        }
    }

    private fun setupBindings () {
        viewModel.loading.observe(this, Observer {
            // A null loading value is ignored, and only true or false drives the refresh spinner.
            it?.let { refresh.isRefreshing = it }
        })

        viewModel.residents.observe(this, Observer {
            // A null or empty list shows the empty state and hides the list. The adapter's earlier
            // items are not cleared.
            if (it != null && !it.isEmpty()) {
                adapter.setResidents(it)
                emptyState.visibility = View.GONE
                residents.visibility = View.VISIBLE
            } else {
                emptyState.visibility = View.VISIBLE
                residents.visibility = View.GONE
            }
        })

        viewModel.error.observe(this, Observer {
            it?.let {
                // The error value is a string resource id. If it cannot be turned into text, the
                // generic load-error message is shown instead.
                val error = getStringFromResourceId(it) ?:
                    resources.getString(R.string.residents_loaded_error)
                residentSelectorRoot.showSnackBar(error, Snackbar.LENGTH_LONG)
            }
        })
    }

}
