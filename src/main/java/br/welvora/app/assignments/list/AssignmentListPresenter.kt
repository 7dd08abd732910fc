package br.welvora.app.assignments.list

import br.welvora.app.assignments.AssignmentStatus
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AssignmentListPresenter(
    val dataSource: AssignmentService,
    val view: AssignmentListContract.View) : AssignmentListContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    private var assignmentsCache: List<Assignment> = listOf()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getAssignments(status: AssignmentStatus?) {
        // null sends "ALL"; otherwise the lowercased enum name is sent, e.g. PENDING becomes
        // "pending".
        val status = status?.name?.toLowerCase() ?: "ALL"
        val disposable = dataSource
            .getAssignments(status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({
                // Replaced on every success, even with an empty list, before the view branches, so
                // filter always works on the latest fetch.
                assignmentsCache = it

                if (it.isEmpty()) {
                    view.showEmptyState()
                } else {
                    view.showAssignments(it)
                }
            }, {
                view.getAssignmentsFailed()
            })

        compositeDisposable.add(disposable)
    }

    override fun filter(query: String) {
        // assignmentsCache needs to contain every assignment before/without any search applied to it
        // otherwise the search would be "inside the previous search" (filtering assignments that are already showing)
        // and not filtering from ALL assignments
        // Example: assignmentsCache has [0, 1], user searches for 0 (filtered assignments go from 2 to 1)
        // and changes to no query by deleting 0, if we apply the filter on a previously filtered list (instead of
        // assignmentsCache),  we'll end up with a list with only 1 (remember previous filter removed 2)
        val results = assignmentsCache.filter {
            val query = query.toLowerCase()

            // title must be non-null or !! throws; an assignment without a description matches
            // on its title only. An empty query matches every item, since contains("") is true.
            it.title!!.toLowerCase().contains(query) ||
                it.text?.toLowerCase()?.contains(query) == true
        }

        // An empty result still goes to showAssignments, not showEmptyState.
        view.showAssignments(results)
    }
}
