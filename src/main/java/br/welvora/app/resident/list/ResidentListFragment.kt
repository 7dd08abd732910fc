/*
 * Shows the current condo's residents in a paged list with pull-to-refresh, and opens a detail
 * screen with a shared-element transition on tap. onCreate builds the presenter and resolves admin
 * clearance, and onViewCreated wires the list, the infinite-scroll listener and the refresh
 * control, then requests page 1. The page and search fields are shared by every request path. The
 * success callbacks advance page, so after a load it holds the next page to ask for.
 */
package br.welvora.app.resident.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.util.Pair
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.base.Searchable
import br.welvora.app.resident.detail.ResidentDetailActivity
import br.welvora.app.rest.api.ResidentsService

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.defaultSpacing
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.InfiniteScrollListener

import kotlinx.android.synthetic.main.fragment_resident_list.*

class ResidentListFragment : Fragment(), ResidentListContract.View, Searchable {

    override lateinit var presenter: ResidentListContract.Presenter

    // Its click listener is attached in onViewCreated.
    var adapter = ResidentsListAdapter()

    // Assigned in onViewCreated; refresh calls clear on it, so refresh depends on that assignment.
    lateinit var scrollListener: InfiniteScrollListener

    // Null when there is no current condo; the presenter then reports failure without requesting.
    var condoId: String? = null
    // Chooses between the admin and regular service endpoints in the presenter.
    var isAdmin: Boolean = false

    // Starts at 1. Each success increments it, and refresh or a new query resets it to 1.
    var page: Int = 1
    // Empty means no filter. Every request sends it, including scroll-triggered ones.
    var search: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // subscribe assigns this same instance to view.presenter again.
        presenter = ResidentListPresenter(ResidentsService.Factory.create(), this)
        presenter.subscribe()

        val userContext = UserContext.get(context)
        // False when there is no current user, or when that user lacks ADMIN clearance for
        // Neighbors in the current condo.
        isAdmin = userContext.currentUser?.hasClearance(Feature.Neighbors, Permission.ADMIN, userContext.currentCondo) ?: false
    }


    override fun onDetach() {
        super.onDetach()
        // Clearing the disposables stops in-flight requests from calling back after detach.
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) :View? {
        return inflater.inflate(R.layout.fragment_resident_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            val userContext = UserContext.get(context)
            condoId = userContext?.currentCondo?.id
            adapter.onClick = onItemClick
            val linearLayoutManager = LinearLayoutManager(context)

            residents.layoutManager = linearLayoutManager
            residents.defaultSpacing()
            residents.animatedAdapter(adapter)
            // The lambda reads page and search at call time, so scrolling continues from the last
            // loaded page with the current query.
            scrollListener = InfiniteScrollListener({ presenter.getResidents(isAdmin, condoId, page, search) }, linearLayoutManager)

            residents.addOnScrollListener(scrollListener)

            refresh.enableTheme()
            refresh.setOnRefreshListener { refresh(condoId) }

        } catch (ignored: Throwable) {
            // Any setup error surfaces as the load-error snackbar.
            getResidentsFailed()
        }

        refresh(condoId)
    }

    override fun handleQuery(query: String) {
        search = query
        // A new query restarts at page 1, so its result replaces the list through showResidents.
        page = 1
        presenter.getResidents(isAdmin, condoId, page, search)
    }

    override fun clearSearch() {
        search = ""
        refresh(condoId)
    }

    fun refresh(condoId: String?) {
        // Resetting page and the scroll listener together makes the next load replace the list
        // rather than append to it.
        page = 1
        scrollListener.clear()
        presenter.getResidents(isAdmin, condoId, page, search)
    }

    override fun setLoading(active: Boolean) {
        // The synthetic view can be null when the fragment has no view, so the safe call skips the
        // update.
        refresh?.isRefreshing = active
    }

    override fun showResidents(residents: List<UserDataJson>) {
        // Example: page 1 arrives and page becomes 2, so the next scroll requests page 2.
        page++
        adapter.setResidents(residents.toMutableList())
    }

    override fun addResidents(residents: List<UserDataJson>) {
        // Example: page 2 is appended and page becomes 3.
        page++
        adapter.addResidents(residents)
    }

    override fun getResidentsFailed() {
        root.showSnackBar(getString(R.string.residents_loaded_error), Snackbar.LENGTH_LONG)

    }

    private val onItemClick = object : ResidentsListAdapter.OnResidentClickListener {
        override fun onClick(user: UserDataJson?, vararg sharedViews: View) {
            user?.let {
                val intentDetail = Intent(context, ResidentDetailActivity::class.java)

                intentDetail.putExtra("user", it)

                // Takes the shared views by position, as picture, name and card; fewer than three
                // views throws an index exception.
                val p1 = Pair.create(sharedViews[0], "userPicture")
                val p2 = Pair.create(sharedViews[1], "name")
                val p3 = Pair.create(sharedViews[2], "card")

                val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity as Activity, p1, p2, p3)
                startActivity(intentDetail, activityOptionsCompat.toBundle())
            }
        }
    }

    companion object {
        const val REQ_ADD_RESIDENT = 100
        fun newInstance(): ResidentListFragment {
            return ResidentListFragment()
        }
    }
}
