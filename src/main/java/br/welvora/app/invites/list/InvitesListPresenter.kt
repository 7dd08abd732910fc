/*
 * Loads the invite list and resends single invites through NeighborInviteService. Each request
 * runs on the IO scheduler and reports to the view on the main thread. subscribe binds this
 * presenter to the view and starts the first load right away. All requests share one
 * CompositeDisposable, so unsubscribe drops them together.
 */
package br.welvora.app.invites.list

import br.welvora.app.rest.api.NeighborInviteService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InvitesListPresenter(
    val dataSource: NeighborInviteService,
    val view: InvitesListContract.View
) : InvitesListContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
        list()
    }

    override fun unsubscribe() {
        // clear disposes pending requests but leaves the container usable, so a later subscribe
        // can add new ones.
        compositeDisposable.clear()
    }

    override fun list() {
        val disposable = dataSource.list()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ invites ->
                view.showInvites(invites)
            }, {
                view.showInvitesFailed()
            })

        compositeDisposable.add(disposable)
    }

    override fun resendInvite(inviteId: String) {
        val disposable = dataSource.sendAgain(inviteId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ invite ->
                view.resent(invite)
            }, { error ->
                view.resendFailed(inviteId, error)
            })

        compositeDisposable.add(disposable)
    }
}
