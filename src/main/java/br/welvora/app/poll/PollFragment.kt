/*
 * Shows polls in two tabs, active and finished, by swapping one of two pre-built child
 * PollsFragments into the pollContent container when a segment is tapped. selectedSegment holds
 * the current tab and drives which fragment is shown. An options menu item opens PollFormActivity
 * for admins, and a successful return from it triggers a rating prompt.
 */
package br.welvora.app.poll

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.extensions.isAdmin
import br.welvora.app.poll.form.PollFormActivity
import br.welvora.app.poll.list.PollsFragment
import br.welvora.app.widget.rating.RatingManager

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Section
import io.solmetia.core.data.poll.PollStateEnum
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.synthetic.main.fragment_poll.view.*

open class PollFragment : Fragment() {

    // Starts as ACTIVE_POLLS, so active polls show first; any value other than ACTIVE_POLLS
    // selects the finished list.
    internal var selectedSegment = ACTIVE_POLLS
    // Both child fragments are created once and reused on every switch.
    private var activePollsFragment = PollsFragment.newInstance(PollStateEnum.ACTIVE)
    private var pastPollsFragment = PollsFragment.newInstance(PollStateEnum.INACTIVE)

    private val selectedFragment: PollsFragment
        get() = if (selectedSegment == ACTIVE_POLLS) activePollsFragment else pastPollsFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_poll, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true)
        updateVisibleFragment()

        // view is non-null here because onCreateView returned the inflated layout; segments is
        // looked up on it by the synthetic binding.
        this.view!!.segments.setActionPrimaryText(getString(R.string.poll_voting))
        this.view!!.segments.setActionSecondaryText(getString(R.string.finished))
        this.view!!.segments.setActionPrimary(View.OnClickListener { changeToActivePolls() })
        this.view!!.segments.setActionSecondary(View.OnClickListener { changeToPastPolls() })
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.poll, menu)
        val addPoll = menu?.findItem(R.id.add_poll)

        // For users where isAdmin(Feature.Poll) is false the create item stays in the menu but
        // hidden.
        if (!isAdmin(Feature.Poll) && addPoll != null) {
            addPoll.isVisible = false
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.add_poll) {
            Tracker.logEvent("enter_form", Tracker.feature(Section.POLL))
            // The request code lets onActivityResult recognise the return from the form.
            startActivityForResult(Intent(context, PollFormActivity::class.java), REQ_CREATE_POLL)
        }
        // Returns the superclass result even for add_poll.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a created poll with RESULT_OK triggers the rating prompt; a cancelled form does
        // nothing.
        if (requestCode == REQ_CREATE_POLL && resultCode == Activity.RESULT_OK) {
            if (activity != null && context != null) {
                RatingManager.rate(context, Section.POLL, activity!!.supportFragmentManager)
            }
        }
    }

    private fun updateVisibleFragment() {
        val transaction = childFragmentManager.beginTransaction()
        // replace removes whichever poll list is in pollContent before adding the selected one.
        transaction.replace(R.id.pollContent, selectedFragment)
        transaction.commit()
    }

    private fun changeToActivePolls() {
        // Skips the transaction when this tab is already shown, avoiding a redundant replace.
        if (selectedSegment == PAST_POLLS) {
            selectedSegment = ACTIVE_POLLS
            updateVisibleFragment()
        }
    }

    private fun changeToPastPolls() {
        if (selectedSegment == ACTIVE_POLLS) {
            selectedSegment = PAST_POLLS
            updateVisibleFragment()
        }
    }

    companion object {
        const val ACTIVE_POLLS = 1
        const val PAST_POLLS = 2

        const val REQ_CREATE_POLL = 200
    }
}
