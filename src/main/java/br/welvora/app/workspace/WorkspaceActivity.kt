/*
 * Hosts the app's main screen: a pager of section fragments driven by a bottom navigation bar,
 * with a search box that opens a separate search screen. On creation it injects the view model,
 * wires the pager and navigation, and checks the session. If the session is valid, it forwards any
 * notification target passed in the launching intent. It then observes the view model's section
 * list, rebuilding the pager and navigation and returning to the first page each time a list
 * arrives. Intro banners and a walkthrough are started on top when needed, and setPage keeps the
 * toolbar title, selected item and search box visibility in step.
 */
package br.welvora.app.workspace

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout

import br.welvora.app.R
import br.welvora.app.authentication.login.LoginActivity
import br.welvora.app.discussion.DiscussionDetailsAndCommentsActivity_
import br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_
import br.welvora.app.feed.FeedFragment
import br.welvora.app.packagedelivery.detail.PackageDeliveryDetailActivity
import br.welvora.app.poll.result.PollResultActivity
import br.welvora.app.poll.vote.CastVoteActivity
import br.welvora.app.requests.detail.RequestDetailActivity
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson
import br.welvora.app.util.UserCache
import br.welvora.app.widget.imagebanners.ImageBannersActivity
import br.welvora.app.workspace.di.inject
import br.welvora.app.workspace.navigation.NavigationAdapter
import br.welvora.app.workspace.section.SectionActivity_
import br.welvora.app.workspace.toolbar.omnisearch.OmniSearchActivity

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.util.Activities
import io.solmetia.core.util.getActivity
import io.solmetia.core.util.OmniSearchFragment
import io.solmetia.core.util.analytics.Tracker
import io.solmetia.core.widgets.wakthrough.WalkthroughActivity
import io.solmetia.core.widgets.wakthrough.WalkthroughManager

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_workspace.*

class WorkspaceActivity : AppCompatActivity() {

    // Views are looked up lazily on first use, so none of these may be read before setContentView
    // runs in onCreate; the first read is setSupportActionBar.
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val omniSearch: FrameLayout by lazy { findViewById<FrameLayout>(R.id.omniSearch) }
    private val searchEditText: EditText by lazy { findViewById<EditText>(R.id.searchEditText) }
    // Set in onCreate before the sections observer or any page selection can use it.
    lateinit var adapter: NavigationAdapter

    // Filled by the inject call in onCreate, which must run before the sections observer is
    // registered below it.
    @Inject
    internal lateinit var viewModel: WorkspaceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workspace)

        setSupportActionBar(toolbar)
        // Done right after the toolbar is set so the search field never takes focus or raises the
        // keyboard on launch; taps on it reach its click listener instead.
        removeToolbarFocus()

        val userContext = UserContext.get(this)
        inject(userContext, this)

        adapter = NavigationAdapter(supportFragmentManager)
        // Keeps up to five pages on each side of the current one alive, so moving between sections
        // does not recreate their fragments.
        sectionPager.offscreenPageLimit = 5
        sectionPager.adapter = adapter
        // On a tap the pager moves to the tapped index, and setPage then syncs the title,
        // selection and search box for it.
        bottomNavigation?.onItemSelected = {
            searchBoxVisible(false)
            sectionPager.currentItem = it
            setPage(it)
        }
        omniSearch.setOnClickListener { startOmniSearchActivity() }
        searchEditText.setOnClickListener { startOmniSearchActivity() }

        // Notification forwarding and preloading happen only with a user context and condominium;
        // otherwise sessionValid has already started the login screen.
        if (sessionValid()) {
            preloadAutocompleteForAdmin()
            openNotification()
        }

        // Each emitted list replaces the pager fragments and navigation items together so their
        // indexes match, then resets to page 0, which the view model always fills with the home
        // section.
        viewModel.sections.observe(this, Observer { sections ->
            if (sections != null) {
                adapter.setFragments(sections)
                bottomNavigation.loadSections(sections)
                setPage(0)
            }
        })

        val currentContext = UserContext.get(this)
        // Banners are shown only for a non-null, non-empty list; a null or empty list skips them.
        val needsIntro = currentContext.introBanners != null && currentContext.introBanners!!.size > 0
        if (needsIntro) {
            startActivity(Intent(this, ImageBannersActivity::class.java))
        }

        if (WalkthroughManager.showWalkthrough(this)) {
            startActivity(Intent(this, WalkthroughActivity::class.java))
        }
    }

    private fun setPage(position: Int) {
        supportActionBar?.also {
            // The title resource comes from the section at that index; while no list is loaded,
            // the lookup falls back to id 0.
            it.title = getString(viewModel.sections.value?.get(position)?.title ?: 0)
        }
        bottomNavigation.setSelected(position)
        // The search box shows only on feed and search pages, judged by the fragment the adapter
        // holds at that index.
        when (adapter.getFragmentAt(position)) {
            is FeedFragment, is OmniSearchFragment -> searchBoxVisible(true)
            else -> searchBoxVisible(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result goes to the default handling.
        if (requestCode == REQ_CUSTOMIZE_SECTIONS && resultCode == Activity.RESULT_OK) {
            // Relaunches with this screen's own intent so the navigation is built again after
            // sections were customized, in place of this one. The notification extra was already
            // removed from that intent, so the notification target is not reopened.
            startActivity(intent)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun removeToolbarFocus() {
        searchEditText.isFocusable = false
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    // Logs an analytics event, then animates the search box into the new screen as a shared
    // element named searchBox, which the target screen must also use for the animation to line up.
    private fun startOmniSearchActivity() {
        Tracker.logEvent("initial_click", Pair("feature", "omni"))
        val intent = Intent(this, OmniSearchActivity::class.java)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, omniSearch, "searchBox")
        startActivity(intent, options.toBundle())
    }

    // Runs at most once per intent because the target extra is removed right after it is read,
    // which is also why a relaunch from onActivityResult does not reopen it. The new intent
    // targets the class named in the extra and copies over the payload that class reads; a name
    // matching no branch is started with no extras. For example, a CastVoteActivity target whose
    // poll is closed is sent to PollResultActivity with the same poll.
    private fun openNotification() {
        if (!intent.hasExtra(WorkspaceActivity.EXTRA_TARGET_ACTIVITY)) return
        val className = intent.getStringExtra(WorkspaceActivity.EXTRA_TARGET_ACTIVITY)
        intent.removeExtra(WorkspaceActivity.EXTRA_TARGET_ACTIVITY)
        val newIntent = Intent().apply { setClassName(packageName, className) }
        when (className) {
            Activities.AnnouncementDetail.className -> newIntent.putExtra("announcement", intent.getParcelableExtra<Parcelable>("announcement"))
            RequestDetailActivity::class.java.name -> {
                val request = intent.getParcelableExtra<TrusteeDiscussionJson>("request")
                // The trustee discussion is converted with toRequest before being handed to the
                // request detail screen.
                newIntent.setClassName(packageName, RequestDetailActivity::class.java.name)
                newIntent.putExtra("request", request.toRequest())
            }
            ResidentDiscussionDetailsAndCommentsActivity_::class.java.name -> newIntent.putExtra("EXTRA_RESIDENT_DISCUSSION", intent.getParcelableExtra<Parcelable>("EXTRA_RESIDENT_DISCUSSION"))

            CastVoteActivity::class.java.name -> {
                val poll = intent.getParcelableExtra<Parcelable>("poll") as PollJson
                if (poll.closed) {
                    newIntent.setClassName(packageName, PollResultActivity::class.java.name)
                    newIntent.putExtra("poll", poll)

                } else {
                    newIntent.setClassName(packageName, CastVoteActivity::class.java.name)
                    newIntent.putExtra("poll", poll)
                }
            }
            PackageDeliveryDetailActivity::class.java.name -> newIntent.putExtra("package_delivery", intent.getParcelableExtra<Parcelable>("package_delivery"))
            DiscussionDetailsAndCommentsActivity_::class.java.name -> newIntent.putExtra("EXTRA_DISCUSSION_WITH_COMMENTS", intent.getParcelableExtra<Parcelable>("EXTRA_DISCUSSION_WITH_COMMENTS"))
            // The section arrives as a Serializable under EXTRA_TARGET_SECTION and is passed on
            // under the key SECTION.
            SectionActivity_::class.java.name -> newIntent.putExtra("SECTION", intent.getSerializableExtra(WorkspaceActivity.EXTRA_TARGET_SECTION) as Section)
        }
        startActivity(newIntent)
    }

    // Calls UserCache.fetchInNameOfData for the current condominium only when the user holds ADMIN
    // or CREATE_FOR_OTHERS clearance on calendars.
    private fun preloadAutocompleteForAdmin() {
        val userContext = UserContext.get(this)
        if (userContext.currentUserHasClearance(Feature.Calendars, Permission.ADMIN) || userContext.currentUserHasClearance(Feature.Calendars, Permission.CREATE_FOR_OTHERS))
            UserCache.fetchInNameOfData(userContext.currentCondo)
    }

    // A session counts as valid only with a user context and a current condominium. Otherwise the
    // login screen starts with CLEAR_TASK and NEW_TASK, which clears this task so back does not
    // return here, and false is returned.
    private fun sessionValid(): Boolean {
        val userContext = UserContext.get(this)
        if (userContext == null || userContext.currentCondo == null) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            return false
        }
        return true
    }

    private fun searchBoxVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden box takes no space in its layout.
        omniSearch.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Holds the fully qualified class name of the screen openNotification should open.
         */
        const val EXTRA_TARGET_ACTIVITY = "EXTRA_TARGET_ACTIVITY"
        /**
         * Serializable Section read only when the target is SectionActivity_.
         */
        const val EXTRA_TARGET_SECTION = "EXTRA_TARGET_SECTION"
        /**
         * Request code whose RESULT_OK makes onActivityResult relaunch this screen.
         */
        const val REQ_CUSTOMIZE_SECTIONS = 200
    }
}
