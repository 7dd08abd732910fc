/*
 * Sends a new or edited assignment through AssignmentService on an IO thread and reports the
 * outcome to the view on the main thread. Calling subscribe binds this presenter to the view. Each
 * request switches the view's loading state on at subscription and off when it ends. Each
 * request's disposable is kept so that unsubscribe can cancel pending work.
 */
package br.welvora.app.assignments.create

import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CreateAssignmentPresenter(val dataSource: AssignmentService, val view: CreateAssignmentContract.View) : CreateAssignmentContract.Presenter {
    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // Disposes the pending requests but keeps the container usable for later ones.
        compositeDisposable.clear()
    }

    override fun create(assignment: Assignment) {
        // doFinally runs after success, error or disposal, so the loading state is always reset,
        // and either outcome ends in one of the view's two callbacks.
        val disposable = dataSource.create(assignment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({ view.created(it) }, { view.createFailed() })
        compositeDisposable.add(disposable)
    }

    override fun update(assignment: Assignment) {
        // Mirrors create, but reports through updated and updateFailed.
        val disposable = dataSource.update(assignment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({ view.updated(it) }, { view.updateFailed() })
        compositeDisposable.add(disposable)
    }
}
