/*
 * Builds the side-menu screen from the current UserContext: once the view exists it reads the user
 * and condo, fills the header and unit labels, shows or hides entries by role, condo count and
 * feature flags, and wires each entry to log an analytics event and open its screen. Logout goes
 * through the presenter, which calls back setLoading, logoutSuccess or logoutFailed. On success
 * the fragment unregisters notifications, clears the session and opens login in a fresh task. A
 * condo-selection result relaunches the host activity, while a profile-edit result reloads the
 * user and redraws only the header.
 */
package br.welvora.app.workspace.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.accounts.AccountListActivity_
import br.welvora.app.authentication.login.LoginActivity
import br.welvora.app.authentication.selectcondo.SelectCondoActivity
import br.welvora.app.extensions.getAvailableSections
import br.welvora.app.extensions.isAdmin
import br.welvora.app.extensions.isMyFinancesEnabled
import br.welvora.app.notification.UnregisterIntentService_
import br.welvora.app.profile.ProfileActivity
import br.welvora.app.rest.api.LogoutService
import br.welvora.app.workspace.WorkspaceActivity
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationActivity
import br.welvora.app.workspace.section.SectionActivity_

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Feature
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.requireView
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.Activities
import io.solmetia.core.util.getActivity
import io.solmetia.core.util.OmniSearchFragment
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.synthetic.main.fragment_menu.view.*

class MenuFragment : OmniSearchFragment(), MenuContract.View {

    // Assigned in onCreate; MenuPresenter.subscribe also writes itself back into this property.
    override lateinit var presenter: MenuContract.Presenter
    var userContext: UserContext? = null
    var user: UserDataJson? = null
    var condo: CondoJson? = null
    private lateinit var sectionsAdapter: MenuSectionsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = MenuPresenter(
            dataSource = LogoutService.Factory.create(),
            view = this
        )

        presenter.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the presenter's disposables cancels a logout still in flight, so its callbacks
        // stop reaching this fragment once it is destroyed.
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The placeholder picture is set first; displayProfileInfo replaces it with the user's
        // picture when a user is present.
        context?.let { context ->
            requireView().userPicture.loadCircleImage(context, R.drawable.user_nophoto)
        }

        // These fields are re-read on every view creation; if no UserContext is returned, nothing
        // below runs and sectionsAdapter stays uninitialized.
        this.userContext = UserContext.get(context)
        this.user = userContext?.currentUser
        this.condo = userContext?.currentCondo

        userContext?.let { userContext ->
            displayInfo()

            // The section list is taken once, at view creation, from what the context reports as
            // available.
            sectionsAdapter = MenuSectionsAdapter(userContext.getAvailableSections())
            requireView().sections.layoutManager = LinearLayoutManager(context)
            requireView().sections.setHasFixedSize(true)
            requireView().sections.adapter = sectionsAdapter
            requireView().sections.isNestedScrollingEnabled = false
        }
    }

    private fun displayProfileInfo() {
        user?.let { user ->
            requireView().userName.text = user.toString()

            context?.let { context ->
                requireView().userPicture.loadCircleImage(context, user.pictureUrl, true)
            }
        }
    }

    private fun displayInfo() {
        // Without both a user and a condo no labels are filled and no entry gets a listener.
        if (user != null && condo != null) {

            displayProfileInfo()

            val unitDesc = user!!.getPropertyDesc(condo)
            // When the user has no property description for this condo, the unit label falls back
            // to the user's role text.
            requireView().unit.text = if (unitDesc.isPresent) unitDesc.get() else user!!.getRoleStringResource(condo)
            requireView().hoa.text = condo!!.name

            // The entry is only hidden here; its click listener is still attached below.
            if (!inviteNeighborsActive()) {
                requireView().invite.visibility = View.GONE
            }
            requireView().invite.setOnClickListener {
                Tracker.logEvent("menu_click", "feature" to "invite_neighbor")
                Intent(context, SectionActivity_::class.java).run {
                    putExtra("SECTION", Section.NEIGHBOR_INVITE)
                    startActivity(this)
                }
            }

            requireView().customize.setOnClickListener {
                Intent(context, CustomizeNavigationActivity::class.java).apply {
                    // This is started from the host activity, so the result goes to the
                    // activity, not to this fragment's `onActivityResult`.
                    activity?.startActivityForResult(this, WorkspaceActivity.REQ_CUSTOMIZE_SECTIONS)
                }
            }

            requireView().header.setOnClickListener {
                Tracker.logEvent("menu_click", "feature" to "profile")
                Intent(context, ProfileActivity::class.java).run {
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult under EDIT_PROFILE.
                    startActivityForResult(this, EDIT_PROFILE)
                }
            }

            // With exactly one condo there is nothing to switch to, so the entry is hidden; any
            // other count, including zero, leaves it as laid out.
            if (userContext!!.availableCondos.size == 1) {
                requireView().changeHoa.visibility = View.GONE
            }

            if (!user!!.hasAccount) {
                requireView().accounts.visibility = View.GONE
            }

            // The entry is only ever made visible here, so when the flag is off the layout's
            // default visibility decides.
            if (userContext?.isMyFinancesEnabled() == true) {
                requireView().myFinances.visibility = View.VISIBLE
            }

            requireView().accounts.setOnClickListener {
                Tracker.logEvent("menu_click", "feature" to "accounts")
                Intent(activity, AccountListActivity_::class.java).let {
                    startActivity(it)
                }
            }

            requireView().changeHoa.setOnClickListener {
                Tracker.logEvent("menu_click", "feature" to "change_hoa")
                Intent(activity, SelectCondoActivity::class.java).let {
                    startActivityForResult(it, REQUEST_CONDO_SELECTION)
                }
            }

            requireView().myFinances.setOnClickListener {
                Tracker.logEvent("menu_click", Tracker.feature(Section.MY_FINANCES))
                // getActivity returns an instance, and its javaClass is what the intent targets.
                Intent(activity, getActivity(Activities.MyFinances).javaClass).let {
                    startActivity(it)
                }
            }

            requireView().logout.setOnClickListener {
                Tracker.logEvent("menu_click", "feature" to "logout")
                // The outcome arrives later through logoutSuccess or logoutFailed.
                presenter.logout()
            }
        }
    }

    // Inviting neighbors is offered to owners of the condo who are not neighbor admins
    private fun inviteNeighborsActive(): Boolean {
        // No default owner group means false; e.g. roles with group ids 3 and 7 and an owner group
        // id of 7 give true unless the user is a Neighbors admin.
        condo?.defaultOwnerGroup?.let { group ->

            val userRoles = user!!.roles

            return userRoles.filter {
                it.groupId == group.id
            }.isNotEmpty() && !isAdmin(Feature.Neighbors)
        }
        return false
    }

    companion object {
        fun newInstance() = MenuFragment()

        const val REQUEST_CONDO_SELECTION = 203

        const val EDIT_PROFILE = 204
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Finishing and restarting the host with its own intent rebuilds the workspace for the
        // newly selected condo.
        if (requestCode == REQUEST_CONDO_SELECTION && resultCode == Activity.RESULT_OK) {
            activity?.finish()
            activity?.startActivity(activity?.intent)
        } else if (requestCode == EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            // The context is re-read because the profile edit may have changed the current user;
            // only the header is redrawn, not the unit or sections.
            this.userContext = UserContext.get(context)
            this.user = userContext?.currentUser

            displayProfileInfo()
        }
    }

    private fun unregisterNotifications() {
        Intent(activity, UnregisterIntentService_::class.java).let {
            // Needs user to be non-null, which holds when logout was reachable, since the logout
            // listener is only set when a user exists.
            it.putExtra("userEmail", user!!.email)
            activity?.startService(it)
        }
    }

    override fun setLoading(active: Boolean) {
        // The view can be gone after onDestroyView, in which case the loader update is skipped.
        view?.logoutLoader?.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun logoutSuccess() {
        // Notifications are unregistered first, while the user's email is still available, before
        // the session is cleared.
        unregisterNotifications()
        userContext?.logout(context)
        restartApp()
    }

    private fun restartApp() {
        Intent(activity, LoginActivity::class.java).let {
            // Clearing the task removes the workspace activities, so pressing back from login
            // cannot return to the logged-out menu.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(it)
        }
    }

    override fun logoutFailed() {
        // Any logout error ends here with a short snackbar; the menu stays as it was.
        view?.showSnackBar(R.string.failed_logout, Snackbar.LENGTH_SHORT)
    }
}
