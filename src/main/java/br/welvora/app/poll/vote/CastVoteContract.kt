/*
 * Defines the view callbacks for vote success and failure and the presenter method that sends a
 * vote.
 */
package br.welvora.app.poll.vote

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollVoteJson

interface CastVoteContract {

  interface View : BaseView<Presenter> {

    fun voted(poll: PollJson)

    fun voteFailed(error: String?)
  }

  interface Presenter : BasePresenter {

    fun vote(pollVote: PollVoteJson)
  }
}
