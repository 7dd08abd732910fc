/*
 * Drives the invite sign-up screen by loading an invite, uploading a profile picture and accepting
 * the invite, and reports each outcome to an InviteSignUpContract.View. The two service calls run
 * on the io scheduler and deliver on the main thread. The view's loading state is switched on at
 * subscription and off when the call finishes either way. Every subscription goes into one
 * CompositeDisposable, so unsubscribe drops all pending results, while subscribe attaches this
 * presenter to the view.
 */
package br.welvora.app.signup.invite

import android.content.Context
import android.graphics.Bitmap

import br.welvora.app.rest.api.NeighborInviteService
import br.welvora.app.rest.entities.NeighborInviteJson
import br.welvora.app.util.AttachmentUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.extensions.getErrorMessage

import java.io.IOException

class InviteSignUpPresenter(val dataSource: NeighborInviteService,
                            val view: InviteSignUpContract.View) : InviteSignUpContract.Presenter {

    /**
     * Emptied with clear() rather than dispose(), so the container stays usable and requests made
     * after unsubscribe are still tracked.
     */
    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getInvite(inviteId: String) {
        val disposable = dataSource.getInviteById(inviteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    view.inviteFound(it)
                }, {
                    view.getInviteFailed()
                })
        compositeDisposable.add(disposable)
    }

    @Throws(IOException::class)
    override fun uploadUserPicture(context: Context, bitmap: Bitmap) {
        // AttachmentUtils.upload is handed the loading, success and failure callbacks, and its
        // subscription joins the others so that unsubscribe cancels it too.
        val disposable = AttachmentUtils.upload(context, bitmap,
                {
                    view.setLoading(it)
                }, {
                    view.pictureUploaded(it)
                }, {
                    view.pictureUploadFailed()
                })

        compositeDisposable.add(disposable)
    }

    override fun acceptInvite(invite: NeighborInviteJson) {
        val disposable = dataSource.acceptInvite(invite.id, invite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    view.accepted(it)
                }, {
                    // Only this failure passes a message, derived from the throwable by
                    // getErrorMessage, while getInvite's failure carries none.
                    view.acceptFailed(getErrorMessage(it))
                })
        compositeDisposable.add(disposable)
    }
}
