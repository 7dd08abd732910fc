/*
 * Runs the resident detail actions against ResidentsService: marking a property in debit,
 * resending a user's access code and deleting a user. Each action subscribes on an IO thread,
 * delivers on the main thread and switches its own loading indicator on and off around the
 * request, so the access code and delete spinners run independently of the general one used for
 * the debt flag. subscribe attaches this presenter to the view, and all requests share one
 * CompositeDisposable.
 */
package br.welvora.app.resident.detail

import br.welvora.app.rest.api.ResidentsService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Listens to user actions from the UI, retrieves the data and updates
 * the UI as required.
 */
class ResidentDetailPresenter(val dataSource: ResidentsService, val view: ResidentDetailContract.View) : ResidentDetailContract.Presenter {

    /**
     * unsubscribe calls clear rather than dispose, so the container stays usable and requests can
     * be added after a later subscribe.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun setInDebit(propertyId: String, inDebit: Boolean) {
        // On success the view receives the property emitted by the service, not a local copy of
        // the values sent.
        val disposable = dataSource.setInDebit(propertyId, inDebit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe(
                { property -> view.inDebitSet(property) },
                { view.inDebitFailed() })
        compositeDisposable.add(disposable)
    }

    override fun sendAccessCode(userId: String) {
        // A false result calls accessCodeFailed, the same as an error.
        val disposable = dataSource.resendAccess(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoadingAccessCode(true) }
            .doFinally { view.setLoadingAccessCode(false) }
            .subscribe(
                { sent -> if (sent) view.accessCodeSent() else view.accessCodeFailed() },
                { view.accessCodeFailed() })
        compositeDisposable.add(disposable)
    }

    override fun delete(userId: String) {
        val disposable = dataSource.deleteUser(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoadingDelete(true) }
            .doFinally { view.setLoadingDelete(false) }
            .subscribe(
                { user -> view.userDeleted(user) },
                { view.deleteFailed() })
        compositeDisposable.add(disposable)
    }
}
