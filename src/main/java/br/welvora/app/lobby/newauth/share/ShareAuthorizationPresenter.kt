/*
 * Fetches the guest pass image for an authorization from AccessControlService on the IO scheduler.
 * It decodes the image into a Bitmap and hands it to the view on the main thread. subscribe only
 * binds the view and loads nothing, so requests start with getGuestPass. unsubscribe cancels them
 * all.
 */
package br.welvora.app.lobby.newauth.share

import android.graphics.BitmapFactory
import br.welvora.app.rest.api.AccessControlService
import br.welvora.app.rest.entities.LobbyAuthJson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ShareAuthorizationPresenter(
    val dataSource: AccessControlService,
    val view: ShareAuthorizationContract.View
) : ShareAuthorizationContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getGuestPass(auth: LobbyAuthJson) {
        val disposable = dataSource.getGuestPass(auth.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ image ->
                val bitmap = image.use { BitmapFactory.decodeStream(it.byteStream()) }
                // use closes the response body once it is decoded. The original auth is passed
                // back so the view knows which entry the pass belongs to.
                view.guestPassRetrieved(bitmap, auth)
            }, {
                view.getGuestPassFailed()
            })

        compositeDisposable.add(disposable)
    }

}
