/*
 * Shows who voted for one option of a poll. onCreate reads the poll and the chosen option from the
 * intent extras and sets up the toolbar. displayInfo then fills in the question, option text,
 * percentage and vote count, and lists that option's votes through VotersAdapter. Nothing is shown
 * unless both the poll and the option arrived.
 */
package br.welvora.app.poll.result

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollOptionJson
import io.solmetia.core.data.poll.PollVoteJson

class VoteDetailsActivity : AppCompatActivity() {

  var poll: PollJson? = null
  var option: PollOptionJson? = null
  private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

  companion object {
    const val ARG_POLL = "poll"
    /**
     * Callers must store the option under this key. Both extras are read in onCreate, and the !!
     * there requires extras to be present.
     */
    const val ARG_OPTION = "vote"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_vote_details)

    poll = intent.extras!!.getParcelable(ARG_POLL)
    option = intent.extras!!.getParcelable(ARG_OPTION)

    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setHomeButtonEnabled(true)
      setDisplayHomeAsUpEnabled(true)
      title = getString(R.string.polls_details)
    }

    displayInfo()
  }

  private fun displayInfo() {
    val poll = this.poll
    val option = this.option
    val votesAdapter: VotersAdapter
    val votesForCurrentQuestion: MutableList<PollVoteJson>
    // If either the poll or the option is null, the layout stays as inflated and no adapter is
    // set.
    poll?.let { pollJson ->
      if (option != null) {

        findViewById<TextView>(R.id.question).text = pollJson.question
        findViewById<TextView>(R.id.answer).text = option.text
        findViewById<TextView>(R.id.percentage).text = option.percentage
        // The leading " - " separates the count from the percentage shown just before it.
        findViewById<TextView>(R.id.voteCount).text =
            " - ${option.getVoteCountDescription(this@VoteDetailsActivity)}"

        // Keeps only the votes whose voteOption equals this option's id. For example, votes for
        // options 1, 2 and 1 with optionId 1 give two rows, and no match gives an empty list.
        votesForCurrentQuestion = pollJson.votes.filter { option.optionId == it.voteOption }.toMutableList()

        votesAdapter = VotersAdapter(votesForCurrentQuestion)

        findViewById<RecyclerView>(R.id.residents).layoutManager = LinearLayoutManager(this@VoteDetailsActivity)
        // With nested scrolling off, the list does not scroll on its own inside a scrolling
        // parent.
        findViewById<RecyclerView>(R.id.residents).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.residents).adapter = votesAdapter
      }

    }
  }
}
