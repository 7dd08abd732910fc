/*
 * Loads the polls for a state from the poll service and hands the outcome to the list view.
 * getPolls picks the open or closed endpoint, runs it off the main thread and reports loading,
 * results, emptiness or failure on the main thread. Every subscription is kept so unsubscribe can
 * cancel loads still running.
 */
package br.welvora.app.poll.list

import br.welvora.app.rest.api.PollService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollStateEnum

/**
 * The poll presenter to get the polls.
 */
class PollsPresenter(val dataSource: PollService, val view: PollsContract.View) : PollsContract.Presenter {

    /**
     * clear cancels the held loads but keeps the container usable for later getPolls calls.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Sorts by end descending: polls ending at 5 and 9 come out as 9 then 5.
     */
    val inverseSort = Comparator<PollJson> { o1, o2 -> o2.end.compareTo(o1.end) }

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getPolls(state: PollStateEnum) {
        var inverse = false
        // Active asks for opened polls; any other state asks for closed ones and turns on the
        // reversed sort.
        val polls = if (state == PollStateEnum.ACTIVE) dataSource.getOpenedPolls() else {
            inverse = true
            dataSource.getClosedPolls()
        }
        // doFinally turns the loading indicator off after success, error or disposal alike.
        val disposable = polls
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe ({ result ->
                    if (result.isEmpty()) view.noPolls() else {
                        // closed polls are listed with the latest end first
                        if (inverse)
                            view.showPolls(result.sortedWith(inverseSort))
                        else
                            view.showPolls(result.sorted())
                    }
                }, {
                    // The error itself is dropped; the view only shows a generic failure message.
                    view.getPollsFailed()
                })

        compositeDisposable.add(disposable)
    }
}
