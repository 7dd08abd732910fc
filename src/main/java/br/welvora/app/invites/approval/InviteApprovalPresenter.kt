/*
 * Runs invite-service calls on the IO scheduler and delivers results on the main thread. The
 * view's loading indicator is turned on at subscription and off when the call finishes. Every
 * request is added to one CompositeDisposable, which unsubscribe clears. list chooses between the
 * empty state and the list. approve and decline pass the server's returned invite to the view on
 * success, and on failure pass the original invite with a flag naming the action.
 */
package br.welvora.app.invites.approval

import br.welvora.app.rest.api.NeighborInviteService
import br.welvora.app.rest.entities.NeighborInviteJson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class InviteApprovalPresenter(val dataSource: NeighborInviteService, val view: InviteApprovalContract.View) : InviteApprovalContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        // Completes the link between the pair, so the view can hold this presenter as its lateinit
        // field.
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear, unlike dispose, leaves the container reusable, so requests added after
        // unsubscribe still run.
        compositeDisposable.clear()
    }

    override fun list() {
        // doFinally turns loading off after success, after an error and on disposal.
        compositeDisposable.add(
                dataSource
                        .list()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view.setLoading(true) }
                        .doFinally { view.setLoading(false) }
                        .subscribe(
                                { invites ->
                                    if (invites.isEmpty()) {
                                        // An empty result goes to the empty state rather than to
                                        // showInvites with zero items.
                                        view.showEmptyState()
                                    } else {
                                        view.showInvites(invites)
                                    }
                                },
                                { view.showInvitesFailed() }
                        )
        )
    }

    override fun approve(invite: NeighborInviteJson) {
        // Approval sends only the invite id.
        compositeDisposable.add(
                dataSource
                        .approve(invite.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view.setLoading(true) }
                        .doFinally { view.setLoading(false) }
                        .subscribe(
                                { view.approved(it) },
                                {
                                    // Non-HTTP failures carry no error body; the view falls back to a default message
                                    val message = (it as? HttpException)?.response()?.errorBody()?.string()
                                    // true marks this as an approval, so a retry calls approve
                                    // again.
                                    view.approvalFailed(invite, message, true)
                                }
                        )
        )
    }

    override fun decline(invite: NeighborInviteJson) {
        // Unlike approve, the whole invite is sent with its id, so its reason travels in the
        // request. A failure reports localizedMessage instead of the HTTP error body.
        compositeDisposable.add(
                dataSource
                        .decline(invite.id, invite)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view.setLoading(true) }
                        .doFinally { view.setLoading(false) }
                        .subscribe(
                                { view.declined(it) },
                                { view.approvalFailed(invite, it.localizedMessage, false) }
                        )
        )
    }
}
