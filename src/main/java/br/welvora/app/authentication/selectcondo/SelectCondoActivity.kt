/*
 * Lets the user pick a condo from a searchable, pull-to-refresh list, and moves to
 * WorkspaceActivity once the view model reports success. onCreate reads the user's super flag,
 * injects the view model, wires the views and LiveData observers, then triggers the first fetch.
 * Full result lists arrive through condos and extra pages through moreCondos, while the error and
 * loading streams drive the snackbar and the refresh spinner. Super users page by offset as they
 * scroll, using the last submitted search.
 */
package br.welvora.app.authentication.selectcondo

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.inputmethod.EditorInfo

import br.welvora.app.R
import br.welvora.app.authentication.selectcondo.di.inject
import br.welvora.app.extensions.hideKeyboard
import br.welvora.app.extensions.isSuper
import br.welvora.app.workspace.WorkspaceActivity

import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.InfiniteScrollListener

import javax.inject.Inject

import br.welvora.app.notification.RegistrationIntentService_

import kotlinx.android.synthetic.main.activity_select_condo.*

class SelectCondoActivity : AppCompatActivity() {

    // Set by the inject call in onCreate, and because it is lateinit, touching it before then
    // throws.
    @Inject
    internal lateinit var viewModel: SelectCondoViewModel

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    lateinit var userContext: UserContext
    lateinit var adapter: SelectCondoAdapter

    // Read once in onCreate, and false when there is no current user.
    var isSuper: Boolean = false
    // Last submitted query, kept so that further pages are fetched for the same filter.
    var search = ""
    lateinit var scrollListener: InfiniteScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_condo)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = getString(R.string.search_your_hoa)
        }

        this.userContext = UserContext.get(this)
        this.isSuper = this.userContext.currentUser?.isSuper() ?: false

        // Must run before setupViews and setupBindings, which both reach viewModel.
        this.inject(UserContext.get(this))
        this.setupViews()
        this.setupBindings()

        hideKeyboard()

        viewModel.fetch(isSuper)
    }

    private fun setupBindings() {
        viewModel.condos.observe(this, android.arch.lifecycle.Observer { condos ->
            condos?.let {
                adapter.setCondos(it)
            }
        })
        viewModel.moreCondos.observe(this, android.arch.lifecycle.Observer { condos ->
            condos?.let {
                adapter.addCondos(it)
            }
        })
        viewModel.error.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                root.showSnackBar(it, Snackbar.LENGTH_LONG)
            }
        })
        // Any emission, including null, starts this path. The new-task flags clear the back stack
        // so this screen and earlier activities are not returned to, and this activity's extras
        // are carried forward.
        viewModel.success.observe(this, android.arch.lifecycle.Observer {
            registerForNotifications()
            this.userContext.save(this)
            val intent = Intent(this, WorkspaceActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtras(this@SelectCondoActivity.intent)
            startActivity(intent)
        })
        // While loading, the list is disabled so a condo cannot be picked mid-fetch.
        viewModel.loading.observe(this, android.arch.lifecycle.Observer { loading ->
            loading?.let {
                refresh.isRefreshing = loading
                condos.isEnabled = !loading
            }
        })
    }

    private fun setupViews() {
        adapter = SelectCondoAdapter()
        adapter.onCondoSelected = {
            viewModel.goToCondo(it, this.userContext)
            hideKeyboard()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        condos.layoutManager = linearLayoutManager
        condos.animatedAdapter(adapter)

        scrollListener = InfiniteScrollListener({ loadNextPage() }, linearLayoutManager)
        condos.addOnScrollListener(scrollListener)

        refresh.enableTheme()
        refresh.setOnRefreshListener {
            viewModel.fetch(isSuper)
        }

        // Only the Done action runs a search, and returning true marks that event as handled.
        searchCondo.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                search(searchCondo.text.toString())
                true
            } else {
                false
            }
        }
    }

    private fun search(search: String) {
        this.search = search
        viewModel.filter(search, isSuper)
    }

    // Only super users page through remote results
    private fun loadNextPage() {
        if (this.isSuper) {
            // The offset is the number of rows already shown, so 20 rows gives skip = 20 for the
            // next page.
            val currentOffSet = adapter.itemCount
            viewModel.fetchRemote(search, skip = currentOffSet)
        }
    }

    // Starts the registration service only when the stored user has an email.
    private fun registerForNotifications() {
        val user = UserContext.get(this).currentUser
        user?.email?.let { email ->
            val notificationIntent = Intent(this, RegistrationIntentService_::class.java).apply {
                putExtra("userEmail", email)
            }
            startService(notificationIntent)
        }
    }

}
