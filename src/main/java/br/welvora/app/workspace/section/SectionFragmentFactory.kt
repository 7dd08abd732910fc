/*
 * Turns a Section into the fragment that shows it, building a new fragment on every call. Five
 * sections come from getFragment with a Fragments key and three from newInstance factories. The
 * others are built with their constructors. Any Section value without its own case falls to
 * ScreenNotAvailableFragment instead of failing.
 */
package br.welvora.app.workspace.section

import android.support.v4.app.Fragment

import br.welvora.app.accounts.AccountListFragment_
import br.welvora.app.assignments.AssignmentsFragment
import br.welvora.app.calendar.CalendarMainFragment_
import br.welvora.app.feed.FeedFragment_
import br.welvora.app.forum.ForumFragment
import br.welvora.app.invites.InvitesFragment
import br.welvora.app.lobby.LobbyFragment_
import br.welvora.app.packagedelivery.list.PackageDeliveryListFragment
import br.welvora.app.poll.PollFragment
import br.welvora.app.requests.RequestsFragment
import br.welvora.app.resident.ResidentsFragment
import br.welvora.app.shiftlogs.list.ShiftLogsListFragment
import br.welvora.app.workspace.ScreenNotAvailableFragment
import br.welvora.app.workspace.menu.MenuFragment

import io.solmetia.core.data.Section
import io.solmetia.core.util.Fragments
import io.solmetia.core.util.getFragment

/**
 * The screen shown for each section, as a bottom tab or inside SectionActivity. Each call builds a
 * new fragment; sections without a screen of their own get ScreenNotAvailableFragment.
 */
object SectionFragmentFactory {

    @JvmStatic
    fun fromSection(section: Section): Fragment {
        // Nothing is cached. Asking twice for the same section gives two separate fragments, so a
        // caller that reuses a tab must keep its own instance.
        return when (section) {
            Section.HOME -> getFragment(Fragments.Home)
            Section.FEED -> FeedFragment_()
            Section.NEIGHBORS -> ResidentsFragment()
            Section.ANNOUNCEMENTS -> getFragment(Fragments.Announcements)
            Section.TRUSTEE_DISCUSSION -> RequestsFragment.newInstance()
            Section.RESIDENT_DISCUSSION -> getFragment(Fragments.Messages)
            // DISCUSSION opens ForumFragment, while RESIDENT_DISCUSSION goes through the Messages
            // key.
            Section.DISCUSSION -> ForumFragment()
            Section.POLL -> PollFragment()
            Section.PACKAGE_DELIVERY -> PackageDeliveryListFragment()
            Section.LOBBY -> LobbyFragment_()
            Section.SHIFT_LOGS -> ShiftLogsListFragment()
            Section.CALENDAR -> CalendarMainFragment_()
            Section.DOCUMENTS -> getFragment(Fragments.Documents)
            Section.ASSIGNMENT -> AssignmentsFragment.newInstance()
            Section.MY_FINANCES -> getFragment(Fragments.MyFinances)
            Section.MENU -> MenuFragment.newInstance()
            Section.NEIGHBOR_INVITE -> InvitesFragment()
            Section.ACCOUNTS -> AccountListFragment_()
            else -> ScreenNotAvailableFragment()
        }
    }
}
