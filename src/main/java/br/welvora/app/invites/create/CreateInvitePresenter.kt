/*
 * Sends a neighbor invite through NeighborInviteService off the main thread and reports the
 * outcome to its view. Each request's subscription is kept in one CompositeDisposable, which
 * unsubscribe clears.
 */
package br.welvora.app.invites.create

import br.welvora.app.rest.api.NeighborInviteService
import br.welvora.app.rest.entities.NeighborInviteJson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CreateInvitePresenter(
    val dataSource: NeighborInviteService,
    val view: CreateInviteContract.View
) : CreateInviteContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this

    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun create(invite: NeighborInviteJson) {

        // The call runs on the io scheduler and its results arrive on the main thread. The button
        // is disabled at subscribe time and re-enabled by doFinally whether the call succeeds or
        // fails.
        val disposable = dataSource
            .create(invite)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe(
                { it ->
                   view.inviteCreated(it)

                },
                { view.inviteCreateFailed() }
            )

        compositeDisposable.add(disposable)
    }
}
