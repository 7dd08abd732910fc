/*
 * Loads requests page by page from RequestService for one condo, passing the category, filter,
 * search text and optional resident id. Each call runs on the io scheduler and is delivered on the
 * main thread, where the result becomes a fresh list, an appended page, an empty state or a
 * failure message. nextPage and search are shared state that clear and filter reset before a new
 * first-page load.
 */
package br.welvora.app.requests.list

import android.support.annotation.VisibleForTesting

import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.Section
import io.solmetia.core.util.analytics.Tracker

class RequestListPresenter(
    val condoId: String,
    val dataSource: RequestService,
    val view: RequestListContract.View,
    val category: Category? = null,
    var filterBy: String = ""

) : RequestListContract.Presenter {

    val compositeDisposable: CompositeDisposable =
        CompositeDisposable()

    var search = ""


    /**
     * Zero-based index of the page the next getRequests call fetches.
     */
    var nextPage = FIRST_PAGE

    var userId: String? = null


    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getRequests() {
        Tracker.logEvent(
            "list_scroll",
            Tracker.feature(Section.TRUSTEE_DISCUSSION),
            "page" to nextPage
        )

        compositeDisposable.add(
            dataSource
                .getRequests(nextPage, PER_PAGE, filterBy, search, category?.id, userId, condoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The spinner shows only for first-page loads, but doFinally hides it after
                    // every call.
                    if (nextPage == FIRST_PAGE) view.setLoading(true)
                }
                .doFinally {
                    view.setLoading(false)
                }
                .subscribe({ page ->
                    if (nextPage == FIRST_PAGE && page?.models.isNullOrEmpty()) {
                        view.showEmptyState()
                    } else {
                        // Follows the server's page number: a returned page 2 sets nextPage to 3
                        // and is appended through addRequests.
                        nextPage = page!!.page + 1

                        if (page.page == FIRST_PAGE) view.showRequests(page.models!!)
                        else view.addRequests(page.models!!)
                    }
                }, { view.getRequestsFailed() })
        )
    }

    override fun filter(query: String) {
        clear()
        // Set after clear, which would otherwise wipe the new query.
        search = query
        getRequests()
    }

    @VisibleForTesting
    fun clear() {
        search = ""
        nextPage = FIRST_PAGE
    }

    companion object {
        @VisibleForTesting
        const val FIRST_PAGE = 0

        @VisibleForTesting
        const val PER_PAGE = 10
    }

}
