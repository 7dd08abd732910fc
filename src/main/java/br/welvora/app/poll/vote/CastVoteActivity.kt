/*
 * Shows a poll received as a parcelable extra, lists its options as checkable items that allow
 * only one selection, and sends the chosen option to the presenter as a vote. onCreate creates the
 * presenter, reads the poll and the user flags, then calls displayInfo, which fills the views and
 * rebuilds the option list. The fields enableVote, isAdmin and hasUnits decide what getOptionItem,
 * displayInfo and vote permit. After a successful vote a dialog closes the screen with the updated
 * poll as RESULT_OK. Editing goes through PollFormActivity, and its result either re-renders this
 * screen or, for a closed poll, opens the results.
 */
package br.welvora.app.poll.vote

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import br.welvora.app.R
import br.welvora.app.poll.form.PollFormActivity
import br.welvora.app.poll.result.PollResultActivity
import br.welvora.app.rest.api.PollService
import br.welvora.app.widget.rating.RatingManager
import br.welvora.app.widget.result.SuccessDialog

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollOptionJson
import io.solmetia.core.data.poll.PollVoteJson
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.short_

import java.util.Date

/**
 * Activity that shows the options for a poll
 * and let users vote on them
 */
class CastVoteActivity : AppCompatActivity(), CastVoteContract.View {

  /**
   * ARG_POLL is the extra key for the incoming poll and for every poll passed back in result
   * intents; REQ_UPDATE_POLL tags the edit request so onActivityResult can recognise it.
   */
  companion object {
    const val ARG_POLL = "poll"
    const val REQ_UPDATE_POLL = 1
  }

  private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

  /**
   * Stays null when the starting intent has no poll extra; displayInfo then skips every poll view
   * and only applies the admin check.
   */
  var poll: PollJson? = null
  var selectedOption: PollOptionJson? = null

  override lateinit var presenter: CastVoteContract.Presenter
  /**
   * Both flags stay false when there is no current user, which hides editing and makes vote show
   * the no-unit message.
   */
  var isAdmin: Boolean = false
  var hasUnits: Boolean = false
  /**
   * displayInfo sets this before building the options, and getOptionItem reads it, so the options
   * must be rebuilt after it changes.
   */
  var enableVote: Boolean = true

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_cast_vote)

    // The presenter's subscribe assigns itself to presenter again, so both steps end with the same
    // instance.
    presenter = CastVotePresenter(PollService.Factory.create(), this)
    presenter.subscribe()

    setSupportActionBar(toolbar)

    val actionBar = supportActionBar
    actionBar?.setHomeButtonEnabled(true)
    actionBar?.setDisplayHomeAsUpEnabled(true)
    actionBar?.setTitle(R.string.title_poll)

    // get poll from extras
    val extras = intent?.extras
    poll = extras?.getParcelable(ARG_POLL)

    // defaults
    val button = findViewById<Button>(R.id.vote)
    // Stays disabled until an option is checked, either by the user or by preselecting a previous
    // vote.
    button.isEnabled = false
    findViewById<Button>(R.id.vote).setOnClickListener {
      vote()
    }
    findViewById<Button>(R.id.edit).setOnClickListener {
      edit()
    }

    val userContext = UserContext.get(this)
    val currentUser = userContext.currentUser
    if (currentUser != null) {
      isAdmin = userContext.isAdmin(Feature.Poll)
      // The user counts as having units when the properties collection holds at least one entry.
      hasUnits = !currentUser.properties.isEmpty()
    }

    // Runs after the flags are set because it hides the edit controls based on isAdmin.
    displayInfo()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.unsubscribe()
  }

  private fun displayInfo() {
    val poll = poll
    if (poll != null) {
      val now = Date()
      // Voting is blocked only when the start date is strictly after now: a start one minute ahead
      // gives false, and a start equal to now gives true.
      enableVote = !poll.start.after(now)
      if (!enableVote) {
        val button = findViewById<Button>(R.id.vote)
        button.isEnabled = false
      }

      // set poll question
      val question = findViewById<TextView>(R.id.question)
      question.text = poll.question

      // set created by
      val createdByView = findViewById<TextView>(R.id.createdBy)
      createdByView.text = poll.createdBy.toString()

      // set voting time frame
      val timeFrameFormat = "${poll.start.short_()} ${getString(
          R.string.until)} ${poll.end.short_()}"
      val votingTimeFrame = findViewById<TextView>(R.id.votingTimeFrame)
      votingTimeFrame.text = timeFrameFormat

      // Set options
      findViewById<LinearLayout>(R.id.options).removeAllViews()
      poll.options.forEach {
        findViewById<LinearLayout>(R.id.options).addView(getOptionItem(it))
      }

      val closedTagText = findViewById<TextView>(R.id.closedTag)
      closedTagText.visibility = if (poll.closed) View.VISIBLE else View.GONE
    }

    // Checked even when poll is null, so non-admins never see the edit controls.
    if (!isAdmin) {
      // hide edit button
      val editButton = findViewById<Button>(R.id.edit)
      editButton.visibility = View.GONE
      val editDivider = findViewById<View>(R.id.editDivider)
      editDivider.visibility = View.GONE
    }
  }

  private fun edit() {
    val poll = poll
    if (poll != null) {
      val intent = Intent(this, PollFormActivity::class.java).apply {
        putExtra(ARG_POLL, poll)
      }
      // The edited poll comes back through onActivityResult under REQ_UPDATE_POLL.
      startActivityForResult(intent, REQ_UPDATE_POLL)
    }
  }

  private fun getOptionItem(pollOption: PollOptionJson): OptionItem {
    // If current user has already voted, preselect the option he chose
    val checked = poll?.currentUserVote == pollOption.optionId

    val optionItem = OptionItem(pollOption, this)
    // Checking an item unchecks all the others, stores it as selectedOption and enables voting;
    // unchecking clears the selection and disables the button.
    optionItem.onChecked = { view, option, isChecked ->
      // Only one option can be selected so unselect others
      if (isChecked) {
        deselectAll(view)
      }

      // update selection
      selectedOption = if (isChecked) option else null

      // update vote button enabled state
      val button = findViewById<Button>(R.id.vote)
      button.isEnabled = isChecked
    }

    if (!enableVote) {
      // The block passed to disable shows a not-started snackbar on the root layout.
      optionItem.disable {
        val root = findViewById<LinearLayout>(R.id.root)
        root.showSnackBar(R.string.poll_not_started, Snackbar.LENGTH_LONG)
      }
    }

    // set only after setting selection callback
    optionItem.setChecked(checked)

    return optionItem
  }

  private fun deselectAll(except: OptionItem) {
    val options = findViewById<LinearLayout>(R.id.options)
    // Every child of the options layout is cast to OptionItem below, so only OptionItem views
    // should be added there.
    val curOptions = (0 until options.childCount).map { findViewById<LinearLayout>(R.id.options).getChildAt(it) }
    val optionItemViews = curOptions.filter { it != except }
    optionItemViews.forEach { (it as OptionItem).setChecked(false) }
  }

  private fun vote() {
    // The units check runs before the selection check, so a user without units gets this message
    // even with nothing selected.
    if (!hasUnits) {
      val root = findViewById<LinearLayout>(R.id.root)
      root.showSnackBar(R.string.unable_to_vote_no_unit, Snackbar.LENGTH_LONG)
      return
    }

    val poll = poll
    val option = selectedOption
    // With no poll or no selected option, nothing is sent.
    if (poll != null && option != null) {
      val pollVoteJson = PollVoteJson()
      pollVoteJson.pollId = poll.id
      pollVoteJson.voteOption = option.optionId
      presenter.vote(pollVoteJson)
    }
  }

  /**
   * Both dialog actions close the screen with the poll returned by the server, and a rating prompt
   * is started at the same time.
   */
  override fun voted(poll: PollJson) {
    val success = SuccessDialog.newInstance(getString(R.string.vote_success_top),
        getString(R.string.saved), getString(R.string.vote_success_bottom))

    success.onActionClick = {
      close(poll)
      success.dismiss()
    }

    success.onBackClick = {
      close(poll)
      success.dismiss()
    }

    success.show(supportFragmentManager, "success")
    RatingManager.rate(this, Section.POLL, supportFragmentManager)
  }

  /**
   * Hands the poll back to the caller under ARG_POLL with RESULT_OK.
   */
  private fun close(poll: PollJson) {
    val data = Intent()
    data.putExtra(ARG_POLL, poll)
    setResult(Activity.RESULT_OK, data)
    finish()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Cancelled results and results without data leave the current state unchanged.
    if (resultCode != Activity.RESULT_OK || data == null) {
      return
    }

    when (requestCode) {
      REQ_UPDATE_POLL -> {
        // If the returned intent has no poll, the activity finishes instead of showing an empty
        // screen.
        poll = data.getParcelableExtra(ARG_POLL)

        val poll = poll
        if (poll != null) {
          displayInfo()

          // A closed poll cannot be voted on, so the user is taken to the results and this screen
          // finishes.
          if (poll.closed) {
            // Poll is closed go directly to result
            val intent = Intent(this, PollResultActivity::class.java).apply {
              putExtra(ARG_POLL, this@CastVoteActivity.poll)
            }
            startActivity(intent)
            finish()
          }
        } else {
          finish()
        }
      }
    }
  }

  override fun voteFailed(error: String?) {
    val root = findViewById<LinearLayout>(R.id.root)
    // Prefers the error text from the presenter and falls back to the generic failure string.
    val message = error ?: getString(R.string.failed_to_vote)
    root.showSnackBar(message, Snackbar.LENGTH_SHORT)
  }

  override fun setLoading(active: Boolean) {
    // Re-enables the button after any request, whatever the current selection.
    findViewById<Button>(R.id.vote).isEnabled = !active
  }
}
