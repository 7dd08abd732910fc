/*
 * Pairs the poll list view and presenter: the presenter loads polls by state, and the view shows
 * them, an empty notice or a failure.
 */
package br.welvora.app.poll.list

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollStateEnum

interface PollsContract {
    interface View : BaseView<PollsContract.Presenter> {
        fun showPolls(polls: List<PollJson>)
        fun noPolls()
        fun getPollsFailed()
    }

    interface Presenter : BasePresenter {
        fun getPolls(state: PollStateEnum)
    }
}
