/*
 * Runs the poll form's create, edit, remove and close requests from PollService on an IO thread
 * and reports each outcome to the view on the Android main thread. Every request turns the view's
 * loading state on when subscribed and off when it ends, and its subscription goes into one shared
 * CompositeDisposable. subscribe() gives the view this presenter, and unsubscribe() cancels any
 * request still running.
 */
package br.welvora.app.poll.form

import br.welvora.app.rest.api.PollService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.ToSavePollJson
import io.solmetia.core.extensions.getBodyErrorString

class PollFormPresenter(val dataSource: PollService,
                        val view: PollFormContract.View) : PollFormContract.Presenter {

    /**
     * Holds each in-flight request so that unsubscribe() can cancel all of them at once.
     */
    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    /**
     * clear() disposes pending requests but leaves the container usable, so a later action can
     * still add to it. doFinally also runs for a cancelled call, so the loading state is reset.
     */
    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun create(poll: ToSavePollJson) {
        val disposable = dataSource.create(poll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe(
                        { view.created(it) },
                        { e:Throwable -> view.createFailed(getBodyErrorString(e))
                        })
        compositeDisposable.add(disposable)
    }

    override fun update(poll: PollJson) {
        val disposable =
                dataSource.edit(poll.id, poll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe(
                        { view.updated(it) },
                        { e:Throwable -> view.updateFailed(getBodyErrorString(e))
                        })
        compositeDisposable.add(disposable)
    }

    /**
     * A false result from remove is reported as deleteFailed, the same as an error, so the view
     * cannot tell the two apart.
     */
    override fun delete(pollId: String) {
        val disposable =
                dataSource.remove(pollId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe(
                        { if (it) view.deleted()
                          else view.deleteFailed() },
                        { _:Throwable -> view.deleteFailed() })
        compositeDisposable.add(disposable)
    }

    /**
     * Unlike create and update, a failed close drops the error body and calls closeFailed with no
     * message.
     */
    override fun close(poll: PollJson) {
        val disposable = dataSource.close(poll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe(
                        { view.closed(it) },
                        { _:Throwable -> view.closeFailed() }
                )
        compositeDisposable.add(disposable)
    }
}
