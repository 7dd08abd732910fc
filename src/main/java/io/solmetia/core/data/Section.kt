/*
 * Lists the app's sections, each with a string resource title, a menu icon, an optional nav icon
 * and a customizable flag that defaults to false.
 */
package io.solmetia.core.data

import io.solmetia.core.R

/**
 * icon and navIcon are var on enum singletons, so assigning one changes it for every reader for
 * the rest of the process.
 */
enum class Section(
    val title: Int,
    var icon: Int,
    var navIcon: Int = 0,
    val customizable: Boolean = false
) {
    HOME(R.string.home, R.drawable.ic_nav_home, R.drawable.ic_nav_home),
    FEED(R.string.feed_title, R.drawable.ic_menu_feed, R.drawable.ic_nav_dashboard),
    NEIGHBORS(R.string.residents, R.drawable.ic_menu_residents, R.drawable.ic_nav_residents, true),
    ANNOUNCEMENTS(R.string.news_and_events, R.drawable.ic_menu_alerts, R.drawable.ic_nav_announcements),
    TRUSTEE_DISCUSSION(R.string.trustee_discussion_title, R.drawable.ic_menu_requests, R.drawable.ic_nav_requests, true),
    RESIDENT_DISCUSSION(R.string.resident_discussion_title, R.drawable.ic_menu_messages, R.drawable.ic_nav_messages, true),
    DISCUSSION(R.string.title_discussion, R.drawable.ic_menu_forum, R.drawable.ic_nav_forum, true),
    POLL(R.string.title_poll, R.drawable.ic_menu_polls, R.drawable.ic_nav_polls, true),
    PACKAGE_DELIVERY(R.string.package_delivery, R.drawable.ic_menu_package_control, R.drawable.ic_nav_package_delivery, true),
    LOBBY(R.string.title_lobby, R.drawable.ic_menu_lobby, R.drawable.ic_nav_lobby, true),
    SHIFT_LOGS(R.string.shift_logs, R.drawable.ic_menu_shift_logs, R.drawable.ic_nav_shift_logs, true),
    CALENDAR(R.string.title_calendar, R.drawable.ic_menu_reservations, R.drawable.ic_nav_reservations, true),
    DOCUMENTS(R.string.title_document, R.drawable.ic_menu_documents, R.drawable.ic_nav_documents, true),
    ASSIGNMENT(R.string.title_assignment, R.drawable.ic_menu_assignments, R.drawable.ic_nav_assignments, true),
    MY_FINANCES(R.string.my_finances, R.drawable.ic_my_finances, R.drawable.ic_nav_my_finances),
    /**
     * Header entries pass 0 as icon and leave navIcon at its default of 0, so code reading them
     * meets a 0 resource id for both.
     */
    HEADER_COMMUNICATION(R.string.menu_communication, 0),
    HEADER_LOBBY(R.string.menu_lobby, 0),
    HEADER_TOOLS(R.string.menu_tools, 0),
    HEADER_ADMINISTRATION(R.string.administration, 0),
    /**
     * MENU, like HOME, uses one drawable for both icon and navIcon.
     */
    MENU(R.string.menu, R.drawable.ic_menu, R.drawable.ic_menu),
    /**
     * NEIGHBOR_INVITE and ACCOUNTS set only icon, so navIcon stays 0 and customizable false.
     */
    NEIGHBOR_INVITE(R.string.invite_neighbor, R.drawable.ic_menu_invite),
    ACCOUNTS(R.string.accounts, R.drawable.ic_menu_accounts)
}
