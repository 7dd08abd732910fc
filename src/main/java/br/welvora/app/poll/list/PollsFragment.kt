/*
 * Shows polls of one state (active or closed) in a pull-to-refresh list and opens the matching
 * screen when a poll is tapped. The fragment builds its presenter and adapter in onCreate, wires
 * the list and buttons in onViewCreated, and reloads on every resume through the presenter. The
 * presenter calls back into showPolls, noPolls, getPollsFailed and setLoading, which switch
 * between the list and the empty panel. The adapter must exist before onViewCreated runs, which
 * the lifecycle order onCreate then onViewCreated ensures.
 */
package br.welvora.app.poll.list

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.poll.result.PollResultActivity
import br.welvora.app.poll.vote.CastVoteActivity
import br.welvora.app.rest.api.PollService

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollStateEnum
import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.fragment_polls.view.*

/**
 * The fragment used to list polls.
 */
class PollsFragment: Fragment(), PollsContract.View {

    private lateinit var adapter: PollRecyclerAdapter
    override lateinit var presenter: PollsContract.Presenter

    // Defaults to active and is replaced in onCreate by the state passed to newInstance.
    private var state: PollStateEnum? = PollStateEnum.ACTIVE

    companion object {
        const val ARG_STATE = "state"

        @JvmStatic
        fun newInstance(state: PollStateEnum): PollsFragment {
            val fragment = PollsFragment()
            val args = Bundle()
            // The enum goes in as a Serializable, and onCreate reads it back under the same key.
            args.putSerializable(ARG_STATE, state)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            state = it.getSerializable(ARG_STATE) as PollStateEnum
        }

        // subscribe then makes the presenter assign itself to this fragment's presenter, so the
        // same instance ends up stored.
        presenter = PollsPresenter(PollService.Factory.create(), this)
        presenter.subscribe()

        // The adapter is built only when a state is known, and it gets that state along with the
        // user context.
        state?.let {
            val polls = mutableListOf<PollJson>()
            val userContext = UserContext.get(context)
            adapter = PollRecyclerAdapter(polls, userContext, it)

            adapter.setOnItemClickListener(object : PollRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, pollJson: PollJson) {
                    // The tapped card is the shared element named pollCard, so it animates into
                    // the screen that opens.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, "pollCard")
                     // Closed polls open their results; any other poll opens the voting screen,
                     // and both get the poll under the extra name poll.
                     if (pollJson.closed) {
                         val intent = Intent(context, PollResultActivity::class.java)
                         intent.putExtra("poll", pollJson)
                         startActivity(intent, options.toBundle())
                     } else {
                         val intent = Intent(context, CastVoteActivity::class.java)
                         intent.putExtra("poll", pollJson)
                         startActivity(intent, options.toBundle())
                     }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // Loading on each resume refreshes the list when returning from voting or results.
        loadPolls()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears pending loads so their callbacks stop once the fragment is gone.
        presenter.unsubscribe()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_polls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(context)
        this.view!!.polls.layoutManager = layoutManager
        this.view!!.polls.animatedAdapter(adapter)

        this.view!!.refresh.enableTheme()
        this.view!!.refresh.setOnRefreshListener { loadPolls() }
        // noPolls hides the refresh layout, so retrying empties the list, shows it again and hides
        // the empty panel before loading.
        this.view!!.tryAgain.setOnClickListener {

            adapter.setPolls(mutableListOf())
            this.view!!.refresh.visibility = View.VISIBLE
            this.view!!.noPolls.visibility = View.GONE

            loadPolls()
        }
    }

    private fun loadPolls() {
        // Does nothing when no state is set.
        state?.let { presenter.getPolls(it) }
    }

    override fun showPolls(polls: List<PollJson>) {
        // Safe calls below skip the view updates when a result arrives while the fragment has no
        // view.
        adapter.setPolls(polls.toMutableList())
        view?.refresh?.visibility = View.VISIBLE
        view?.noPolls?.visibility = View.GONE
    }

    override fun noPolls() {
        view?.refresh?.visibility = View.GONE
        view?.noPolls?.visibility = View.VISIBLE

        // Any state other than active gets the closed-polls message.
        view?.noPollsTitle?.text = if (state == PollStateEnum.ACTIVE) getString(R.string.no_active_polls) else getString(R.string.no_closed_polls)
    }

    override fun getPollsFailed() {
        view?.root?.showSnackBar(R.string.error_getting_polls, Snackbar.LENGTH_LONG)
    }

    override fun setLoading(active: Boolean) {
        view?.refresh?.let {
            it.isRefreshing = active
        }
    }
}
