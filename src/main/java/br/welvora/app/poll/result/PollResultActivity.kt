/*
 * Shows the results of one poll passed in the launching intent. onCreate sets up the toolbar,
 * reads the poll and works out from the current user's poll clearance whether the viewer is an
 * admin, then calls displayInfo. displayInfo fills the header texts and hands the poll and the
 * admin flag to VotesAdapter, which draws the option list. The admin check must run before
 * displayInfo, because the flag's value at that moment is what the adapter receives.
 */
package br.welvora.app.poll.result

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.util.recyclerview.DividerItemDecoration

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.util.short_

class PollResultActivity : AppCompatActivity() {

  /**
   * Null when the intent has no parcelable under ARG_POLL, and then displayInfo leaves every view
   * as inflated.
   */
  var poll: PollJson? = null

  /**
   * Stays false when there is no current user.
   */
  var isAdmin: Boolean = false
  private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

  companion object {
    const val ARG_POLL = "poll"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_poll_result)

    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setHomeButtonEnabled(true)
      setDisplayHomeAsUpEnabled(true)
      title = getString(R.string.polls_results)
    }

    // The !! requires the activity to be started with extras.
    poll = intent.extras!!.getParcelable(ARG_POLL)
    val userContext = UserContext.get(this)

    userContext.currentUser?.let {
      isAdmin =
      it.hasClearance(Feature.Poll, Permission.ADMIN, userContext.currentCondo)
    }

    displayInfo()
  }

  private fun displayInfo() {
    this.poll?.apply {
      findViewById<TextView>(R.id.question).text = question
      findViewById<TextView>(R.id.createdBy).text = createdBy?.toString()
      // Inside apply, start and end are the poll's fields, giving "<start> <until text> <end>".
      val votingTimeFrame = "${start.short_()} ${getString(R.string.until)} ${end.short_()}"
      findViewById<TextView>(R.id.votingTimeFrame).text = votingTimeFrame

      // Here this is the poll, not the activity, which is why the view calls below name
      // this@PollResultActivity as their context.
      val votesAdapter = VotesAdapter(this, isAdmin)

      findViewById<RecyclerView>(R.id.options).layoutManager = LinearLayoutManager(this@PollResultActivity)
      findViewById<RecyclerView>(R.id.options).addItemDecoration(
          DividerItemDecoration(this@PollResultActivity, LinearLayoutManager.VERTICAL))
      findViewById<RecyclerView>(R.id.options).adapter = votesAdapter
      findViewById<TextView>(R.id.totalVoteCount).text = getVoteCountDescription(this@PollResultActivity)

    }
  }
}
