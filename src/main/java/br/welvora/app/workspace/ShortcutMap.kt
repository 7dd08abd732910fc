/*
 * Maps deep-link resources to screens. toResource joins path segments and a URI fragment into a
 * key such as residents/list#create. getAction looks that key up in a fixed table and returns a
 * new Fragment for list screens, an Intent for creation screens, or null. hasAction reports
 * whether a key resolves, and each intent names its target activity by class name.
 */
package br.welvora.app.workspace

import android.content.Intent

import br.welvora.app.assignments.AssignmentsFragment
import br.welvora.app.assignments.create.CreateAssignmentActivity
import br.welvora.app.calendar.CalendarMainFragment_
import br.welvora.app.calendar.booking.BookingsFragment_
import br.welvora.app.discussion.NewDiscussionActivity_
import br.welvora.app.feed.FeedFragment_
import br.welvora.app.forum.ForumFragment
import br.welvora.app.invites.approval.InviteApprovalFragment
import br.welvora.app.lobby.LobbyFragment_
import br.welvora.app.lobby.MyAuthListFragment_
import br.welvora.app.lobby.newauth.NewLobbyAuthActivity_
import br.welvora.app.packagedelivery.create.CreatePackageDeliveryActivity
import br.welvora.app.packagedelivery.list.PackageDeliveryListFragment
import br.welvora.app.poll.form.PollFormActivity
import br.welvora.app.poll.list.PollsFragment
import br.welvora.app.requests.RequestsFragment
import br.welvora.app.requests.create.CreateRequestActivity
import br.welvora.app.resident.ResidentsFragment
import br.welvora.app.resident.add.AddResidentActivity
import br.welvora.app.shiftlogs.list.ShiftLogsListFragment

import io.solmetia.core.util.Activities
import io.solmetia.core.util.Fragments
import io.solmetia.core.util.getActivity
import io.solmetia.core.util.getFragment

object ShortcutMap {

  /**
   * The activity is resolved by class name within the "br.welvora.app" package.
   */
  private fun getIntent(targetName: String): Intent {
    // Only the component is set, so the intent has no action or data, and extras are added by the
    // caller in getAction.
    val intent = Intent()
    intent.setClassName("br.welvora.app", targetName)
    return intent
  }

  /**
   * Looks the key up without a query, so it is true for every fragment or intent entry, and false
   * for null entries and unlisted keys.
   */
  fun hasAction(url: String): Boolean {
    return getAction(url) != null
  }

  fun toResource(segments: List<String>, fragment: String?): String {
    // Path segments are read from index 2. For example, [x, y, residents, list] with fragment
    // create gives residents/list#create, and [x, y, feed] with no fragment gives feed. Segments
    // past index 3 are dropped.
    val root = segments.getOrNull(2)

    root?.let {
      var url: String = root

      segments.getOrNull(3)?.let {
        url = "${url}/${segments[3]}"
      }

      fragment?.let {
        url = "$url#$it"
      }

      return url
    }

    // Fewer than three segments give a key that matches no entry, so getAction returns null.
    return ""
  }

  /**
   * Each call builds a new instance, so callers never share a fragment or intent. Callers tell the
   * result apart by type.
   */
  fun getAction(resource: String, query: String? = null): Any? {
    // The trustee#create title is the text after the last '=' in the query. title=Leak gives Leak,
    // a query without '=' is used whole, and a null query stores a null extra. Entries that use
    // getActivity take the class name of the object it returns.
    return when (resource) {
      "residents/list#upload-users" -> null
      "properties/list#upload-units" -> null
      "properties/list#delinquent-upload" -> null
      "residents/list" -> ResidentsFragment()
      "occupants" -> null
      "groups" -> null
      "authorizations" -> MyAuthListFragment_()
      "poll" -> PollsFragment()
      "properties/list" -> null
      "trustee" -> RequestsFragment.newInstance()
      "feed" -> FeedFragment_()
      "alerts" -> getFragment(Fragments.Announcements)
      "alertEvents" -> getFragment(Fragments.Announcements)
      "events" -> BookingsFragment_()
      "resident-discussion" -> getFragment(Fragments.Messages)
      "facilities" -> CalendarMainFragment_()
      "documents" -> getFragment(Fragments.Documents)
      "package-control" -> PackageDeliveryListFragment()
      "lobby" -> LobbyFragment_()
      "shift-logs" -> ShiftLogsListFragment()
      "residents/list#create" -> getIntent(AddResidentActivity::class.java.name)
      "occupants#create" -> null
      "groups#create" -> null
      "poll#create" -> getIntent(PollFormActivity::class.java.name)
      "assignments#create" -> getIntent(CreateAssignmentActivity::class.java.name)
      "properties/list#create" -> null
      "package-control#create" -> getIntent(CreatePackageDeliveryActivity::class.java.name)
      "alerts#create" -> getIntent(getActivity(Activities.CreateAnnouncement)::class.java.name)
      "alertEvents#create" -> getIntent(getActivity(Activities.CreateAnnouncement)::class.java.name)
      "documents#create" -> getIntent(getActivity(Activities.CreateDocument)::class.java.name)
      "documents#create-category" -> null
      "events/date" -> null
      "facilities#report" -> null
      "facilities#rules" -> null
      "facilities#create" -> null
      "resident-discussion#create" -> getIntent(getActivity(Activities.MessageCreate)::class.java
          .name)
          .putExtra("canEditResident", true)
      "discussion#create" -> getIntent(NewDiscussionActivity_::class.java.name)
      "discussion#create-category" -> null
      "account" -> null
      "lobby#report" -> null
      "lobby#scan" -> LobbyFragment_()
      "authorizations#create" -> getIntent(NewLobbyAuthActivity_::class.java.name)
      "assignments" -> AssignmentsFragment.newInstance()
      "invites" -> InviteApprovalFragment()
      "trustee#create" -> getIntent(CreateRequestActivity::class.java.name)
          .putExtra("title", query?.split("=")?.last())
      "trustee#create-category" -> null
      "discussion" -> ForumFragment()
      "settings" -> null
      else -> null
    }
  }
}
