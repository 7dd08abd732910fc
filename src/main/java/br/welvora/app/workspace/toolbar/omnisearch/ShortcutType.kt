/*
 * Declares the fixed set of shortcuts. Each one pairs a string key, a label string resource, an
 * icon drawable, a destination activity class and an optional Section. ShortcutAdapter reads label
 * and icon for display, target to launch on tap, and section for analytics.
 */
package br.welvora.app.workspace.toolbar.omnisearch

import br.welvora.app.R
import br.welvora.app.calendar.CalendarMainActivity_
import br.welvora.app.carrequest.CreateCarRequestActivity
import br.welvora.app.discussion.NewDiscussionActivity_
import br.welvora.app.lobby.newauth.NewLobbyAuthActivity_
import br.welvora.app.packagedelivery.create.CreatePackageDeliveryActivity
import br.welvora.app.poll.form.PollFormActivity
import br.welvora.app.requests.create.CreateRequestActivity

import io.solmetia.core.data.Section
import io.solmetia.core.util.Activities
import io.solmetia.core.util.getActivity

/**
 * The properties are vars on singleton constants, so changing one changes it for every user of
 * that constant across the process.
 */
enum class ShortcutType(internal var title: String, internal var label: Int, internal var icon: Int, internal var target: Class<*>, internal var section: Section?) {

    /**
     * The target is the runtime class of the instance returned by getActivity. It is evaluated
     * once, when the enum is first initialized.
     */
    ALERTS("create-alert", R.string.cta_alert, R.drawable.ic_menu_alerts, getActivity(Activities.CreateAnnouncement)::class.java, Section.ANNOUNCEMENTS),
    POLLS("create-poll", R.string.cta_poll, R.drawable.ic_menu_polls, PollFormActivity::class.java, Section.POLL),
    LOBBY("create-authorization", R.string.cta_lobby, R.drawable.ic_menu_lobby, NewLobbyAuthActivity_::class.java, Section.LOBBY),
    REQUESTS("create-ticket", R.string.cta_trustee_disc, R.drawable.ic_menu_requests, CreateRequestActivity::class.java, Section.TRUSTEE_DISCUSSION),
    FORUM("create-topic", R.string.cta_disc, R.drawable.ic_menu_forum, NewDiscussionActivity_::class.java, Section.DISCUSSION),
    CALENDAR("create-reservation", R.string.cta_calendar, R.drawable.ic_menu_reservations, CalendarMainActivity_::class.java, Section.CALENDAR),
    /**
     * This constant has no section, so the adapter's tap event records the constant itself.
     */
    CAR_REQUEST("create-car-request", R.string.request_car, R.drawable.ic_menu_car_request, CreateCarRequestActivity::class.java, null),
    PACKAGE_CONTROL("create-package", R.string.register_packages, R.drawable.ic_menu_package_control, CreatePackageDeliveryActivity::class.java, Section.PACKAGE_DELIVERY);
}
