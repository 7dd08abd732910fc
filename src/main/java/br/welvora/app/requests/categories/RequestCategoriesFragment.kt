/*
 * Shows the request categories in a pull-to-refresh list and acts as the view half of a presenter
 * pair. The adapter and presenter are created, and the presenter is subscribed, in onCreate,
 * before any view exists. The categories are requested once the view is set up and again on each
 * pull. The presenter reports back through showCategories, getCategoriesFailed and setLoading, and
 * it is unsubscribed when the fragment detaches.
 */
package br.welvora.app.requests.categories

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import br.welvora.app.R
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.solmetia.core.extensions.requireView
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar

class RequestCategoriesFragment : Fragment(), RequestCategoryContract.View {
    override lateinit var presenter: RequestCategoryContract.Presenter
    lateinit var adapter: RequestCategoryAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = RequestCategoryAdapter()
        // Built with a service from RequestService.Factory and with this fragment as its view, so
        // results come back through the callbacks below.
        presenter = RequestCategoryPresenter(RequestService.Factory.create(), this)
        presenter.subscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_request_categories, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager and adapter must be set before the first load, so results have a list
        // to appear in.
        requireView().findViewById<RecyclerView>(R.id.categories).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.categories).adapter = adapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).enableTheme()

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
                .setOnRefreshListener {
                    presenter.getCategories()
                }

        // First load on each view creation; later loads come from the refresh gesture.
        presenter.getCategories()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the subscribe in onCreate.
        presenter.unsubscribe()
    }

    override fun showCategories(categories: List<Category>) {
        // Hands the adapter a new mutable copy, so the presenter's list and the adapter's list are
        // separate objects.
        adapter.setCategories(categories.toMutableList())
    }

    override fun getCategoriesFailed() {
        requireView().findViewById<LinearLayout>(R.id.root).showSnackBar(getString(R.string.load_categories_failed), Snackbar.LENGTH_LONG)
    }

    override fun setLoading(active: Boolean) {
        // Uses the nullable view, so a loading change that arrives after the view is gone does
        // nothing.
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = active
    }

    companion object {
        fun newInstance(): RequestCategoriesFragment = RequestCategoriesFragment()
    }
}
