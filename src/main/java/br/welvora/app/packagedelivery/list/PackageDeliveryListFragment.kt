/*
 * Shows a paginated list of package deliveries for one status, PENDING or PICKED_UP, which can be
 * narrowed by a search query, and lets users with admin clearance add new ones. The fragment keeps
 * the query state in filter, page and searchFor. It sends that state to the presenter on resume,
 * pull-to-refresh, search, tab switch and infinite scroll. The presenter answers through
 * setLoading, showPackages, addPackages, showNoPackages and showError. The presenter is created in
 * onCreate, and the list, scroll listener and userContext are wired in onViewCreated, so all of
 * them exist before onResume starts the first load.
 */
package br.welvora.app.packagedelivery.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.base.SearchableFragment
import br.welvora.app.extensions.hideKeyboard
import br.welvora.app.packagedelivery.create.CreatePackageDeliveryActivity
import br.welvora.app.packagedelivery.detail.PackageDeliveryDetailActivity
import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson
import br.welvora.app.rest.entities.PackageDeliveryStatus
import br.welvora.app.widget.rating.RatingManager

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.util.InfiniteScrollListener

import kotlinx.android.synthetic.main.fragment_package_delivery_list.view.*

class PackageDeliveryListFragment : SearchableFragment(), PackageDeliveryListContract.View {

    // Assigned in onCreate; the presenter's subscribe then assigns the same instance to it again.
    override lateinit var presenter: PackageDeliveryListContract.Presenter
    private lateinit var userContext: UserContext
    // Tapping a row calls goToDetail with that row's item.
    private val packagesAdapter: PackageDeliveryListAdapter =
        PackageDeliveryListAdapter(this::goToDetail)
    // Status sent with every request; the tab buttons switch it and setActionsBackground
    // highlights the matching tab.
    private var filter: PackageDeliveryStatus = PackageDeliveryStatus.PENDING
    // Next page the scroll listener asks for. showPackages sets it to 2 once page 1 arrives, and
    // addPackages adds one after each further page, so one scroll load moves it from 2 to 3.
    private var page: Int = 1
    // Current search text, empty when no search is active; sent with every request.
    private var searchFor: String = ""
    private lateinit var scrollListener: InfiniteScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Created once per fragment instance, so a recreated view reuses the same presenter;
        // onDestroy releases its pending requests.
        presenter = PackageDeliveryListPresenter(PackageDeliveryService.Factory.create(), this)
        presenter.subscribe()
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.package_control)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_package_delivery_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.addPackage?.setOnClickListener { addPackage() }
        view.addPackageButton?.setOnClickListener { addPackage() }
        view.pending?.setOnClickListener { getPendingPackages() }
        view.pickedUp?.setOnClickListener { getPickedUpPackages() }

        val layoutManager = LinearLayoutManager(context)
        view.packages?.layoutManager = layoutManager
        view.packages?.animatedAdapter(packagesAdapter)
        // Removes any listeners already on the list, so only the one added below issues page
        // requests.
        view.packages?.clearOnScrollListeners()
        // The lambda reads page, filter and searchFor each time it fires, not when it is built, so
        // it requests the current next page with the current filter and query.
        scrollListener = InfiniteScrollListener({ presenter.getPackages(page, filter, searchFor) }, layoutManager)
        view.packages?.addOnScrollListener(scrollListener)

        view.refresh?.enableTheme()
        view.refresh?.setOnRefreshListener { onRefresh() }

        // showPackages and showNoPackages both read userContext, so it has to be set here, before
        // onResume triggers the first load.
        userContext = UserContext.get(activity)
        userContext.currentUser?.let {
            // Users without admin clearance for package delivery in the current condo lose the add
            // container; when there is no current user, it stays as laid out.
            if (!it.hasClearance(
                    Feature.PackageDelivery,
                    Permission.ADMIN,
                    userContext.currentCondo
                )
            ) {
                view.addPackageContainer?.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on every resume, which also refreshes the list after returning from the
        // create or detail screens.
        presenter.getPackages(1, filter, searchFor)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.delivery_package, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Ask for a rating after returning successfully from the detail screen
        if (requestCode == REQ_DETAIL && resultCode == Activity.RESULT_OK) {
            RatingManager.rate(context, Section.PACKAGE_DELIVERY, activity?.supportFragmentManager)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun handleQuery(query: String) {
        // A new query starts over at page 1 and keeps the current status filter.
        page = 1
        searchFor = query
        presenter.getPackages(page, filter, searchFor)
        hideKeyboard()
    }

    override fun clearSearch() {
        page = 1
        // Clearing the search reloads page 1 of the current filter with no query.
        searchFor = ""
        presenter.getPackages(page, filter, searchFor)
        hideKeyboard()
    }

    private fun addPackage(){
        val addPackageDeliveryIntent = Intent(context, CreatePackageDeliveryActivity::class.java)
        startActivity(addPackageDeliveryIntent)
    }

    private fun getPendingPackages() {
        filter = PackageDeliveryStatus.PENDING
        setActionsBackground(filter)
        // Switching tabs drops any search query. page itself is left alone, but the request asks
        // for page 1 and showPackages resets page when the results arrive.
        searchFor = ""
        presenter.getPackages(1, filter, searchFor)
    }

    private fun getPickedUpPackages() {
        filter = PackageDeliveryStatus.PICKED_UP
        setActionsBackground(filter)
        searchFor = ""
        presenter.getPackages(1, filter, searchFor)
    }

    // The selected tab gets the primary drawable and white text, and the other tab gets the
    // secondary drawable and avocado text; any other status leaves both tabs unchanged.
    private fun setActionsBackground(status: PackageDeliveryStatus) {

        // Needs an attached fragment, since context!! throws when there is none.
        val white = ContextCompat.getColor(context!!, R.color.white)
        val avocado = ContextCompat.getColor(context!!, R.color.solmetia_avocado)

        when (status) {
            PackageDeliveryStatus.PENDING -> {
                view?.pending?.setBackgroundResource(R.drawable.solmetia_btngroup_primary)
                view?.pickedUp?.setBackgroundResource(R.drawable.solmetia_btngroup_secondary)

                view?.pending?.setTextColor(white)
                view?.pickedUp?.setTextColor(avocado)
            }

            PackageDeliveryStatus.PICKED_UP -> {
                view?.pending?.setBackgroundResource(R.drawable.solmetia_btngroup_secondary)
                view?.pickedUp?.setBackgroundResource(R.drawable.solmetia_btngroup_primary)

                view?.pending?.setTextColor(avocado)
                view?.pickedUp?.setTextColor(white)
            }

            else -> {
            }
        }
    }

    // Passes the item to the detail screen under the extra key package_delivery. SINGLE_TOP reuses
    // the detail activity if it is already on top, and REQ_DETAIL routes its result back to
    // onActivityResult.
    private fun goToDetail(packageDelivery: PackageDeliveryJson) {
        val packageDeliveryDetailIntent =
            Intent(context, PackageDeliveryDetailActivity::class.java)
                .apply {
                    this.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    this.putExtra("package_delivery", packageDelivery)
                }
        startActivityForResult(packageDeliveryDetailIntent, REQ_DETAIL)
    }

    // Pull-to-refresh reloads page 1 and keeps the current filter and query.
    fun onRefresh() {
        presenter.getPackages(1, filter, searchFor)
    }

    override fun setLoading(active: Boolean) {
        view?.refresh?.isRefreshing = active
        // While loading, the list and the empty view are both hidden. Turning loading off only
        // stops the spinner; showPackages or showNoPackages then reveals one of the two views.
        if (active) {
            view?.packages?.visibility = View.GONE
            view?.noPackages?.visibility = View.GONE
        }
    }

    override fun showPackages(packageDeliveryList: MutableList<PackageDeliveryJson>) {
        // Page 1 was just shown, so the next scroll load must ask for page 2.
        page = 2
        scrollListener.clear()
        packagesAdapter.setPackages(packageDeliveryList)
        view?.packages?.visibility = View.VISIBLE
        view?.noPackages?.visibility = View.GONE

        // Shows the add container again for admins, since an earlier showNoPackages may have
        // hidden it.
        if (userContext.currentUser.hasClearance(
                Feature.PackageDelivery,
                Permission.ADMIN,
                userContext.currentCondo
            )
        ) {
            view?.addPackageContainer?.visibility = View.VISIBLE
        }
    }

    override fun addPackages(packageDeliveryList: MutableList<PackageDeliveryJson>) {
        // The presenter calls this for every page after the first, even an empty one, and each
        // call moves page forward by one.
        page++
        packagesAdapter.addPackages(packageDeliveryList)
    }

    override fun showNoPackages() {
        view?.packages?.visibility = View.GONE
        view?.noPackages?.visibility = View.VISIBLE
        // The add container stays hidden in the empty state; only the addPackage view below can
        // remain visible.
        view?.addPackageContainer?.visibility = View.GONE
        // addPackage is shown only to admins on the PENDING tab; non-admins and the PICKED_UP tab
        // hide it.
        if (!userContext.currentUser.hasClearance(
                Feature.PackageDelivery,
                Permission.ADMIN,
                userContext.currentCondo
            )
        ) {
            view?.addPackage?.visibility = View.GONE
        } else if (filter == PackageDeliveryStatus.PICKED_UP) {
            view?.addPackage?.visibility = View.GONE
        } else {
            view?.addPackage?.visibility = View.VISIBLE
        }
    }

    override fun showError(e: Throwable) {
        // The throwable's details are not shown; every failure gets the same generic message.
        Toast.makeText(context, getString(R.string.error_get_packages), Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Request code checked in onActivityResult, so only a RESULT_OK from the detail screen
         * leads to the rating prompt.
         */
        const val REQ_DETAIL = 201
    }
}
