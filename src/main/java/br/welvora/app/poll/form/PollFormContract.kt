/*
 * Pairs the poll form screen with its presenter. The View gets one success and one failure
 * callback for each of the four Presenter requests: create, update, delete and close.
 */
package br.welvora.app.poll.form

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.ToSavePollJson

interface PollFormContract {

    interface View : BaseView<Presenter> {

        fun created(poll: PollJson)
        fun createFailed(message: String?)

        fun updated(poll: PollJson)
        fun updateFailed(message: String?)

        fun deleted()
        fun deleteFailed()

        fun closed(poll: PollJson)
        fun closeFailed()
    }

    interface Presenter : BasePresenter {

        fun create(poll: ToSavePollJson)

        fun update(poll: PollJson)

        fun delete(pollId: String)

        fun close(poll: PollJson)
    }
}
