/*
 * Sends a vote through PollService on an IO thread and reports the result on the main thread. Each
 * request is kept in a CompositeDisposable so that unsubscribe cancels any request still running.
 */
package br.welvora.app.poll.vote

import br.welvora.app.rest.api.PollService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.poll.PollVoteJson
import io.solmetia.core.extensions.getBodyErrorString

class CastVotePresenter(
    val dataSource: PollService,
    val view: CastVoteContract.View
) : CastVoteContract.Presenter {

  /**
   * clear disposes the requests it holds but leaves the container usable, so votes can still be
   * sent after unsubscribe.
   */
  val compositeDisposable = CompositeDisposable()

  override fun subscribe() {
    view.presenter = this
  }

  override fun unsubscribe() {
    compositeDisposable.clear()
  }

  override fun vote(pollVote: PollVoteJson) {
    // setLoading(true) runs when the request subscribes, and doFinally resets it after success,
    // error or disposal.
    val disposable = dataSource.vote(pollVote)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { view.setLoading(true) }
        .doFinally { view.setLoading(false) }
        .subscribe({ poll -> view.voted(poll) },
            { error -> view.voteFailed(getBodyErrorString(error)) })
    compositeDisposable.add(disposable)
  }
}
