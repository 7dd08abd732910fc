/*
 * Sends a feedback entry for a condo through FeedbackService, running the request on an IO thread
 * and handling the result on the Android main thread. Every send adds its subscription to one
 * shared CompositeDisposable, which unsubscribe empties. Success is ignored, and failures are only
 * logged.
 */
package br.welvora.app.widget.rating

import android.util.Log

import br.welvora.app.rest.api.FeedbackService
import br.welvora.app.rest.entities.FeedbackJson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.extensions.getBodyErrorString

class RatingPresenter(val dataSource: FeedbackService)
    : RatingContract.Presenter {

    val compositeDisposable = CompositeDisposable ()

    override fun unsubscribe () {
        // clear() disposes every pending send but leaves the container usable, so later send calls
        // can still add to it.
        compositeDisposable.clear()
    }

    override fun send (condoId: String, feedback: FeedbackJson) {
        // The service takes the feedback first and the condo id second, which is the reverse of
        // this method's parameters.
        val disposable = dataSource.send(feedback, condoId)
                .subscribeOn(Schedulers.io())
                .observeOn (AndroidSchedulers.mainThread())
                .subscribe({
                    // Feedback sent
                }, {
                    val errorMessage : String? = getBodyErrorString(it)
                    Log.e("javaClass", errorMessage ?: "Error sending feedback")
                })
        compositeDisposable.add(disposable)
    }

    override fun subscribe () {
        // Default implementation empty
    }


}
