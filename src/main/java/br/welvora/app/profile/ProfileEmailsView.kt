/*
 * Shows a collapsible profile panel for email notification preferences, with four four-way choice
 * buttons for message and service-request threads and six on/off switches for other notices.
 * Construction inflates the layout, wires the collapse arrow, fills headlines and option labels,
 * then hides sections the current user may not view in the current condo. displayInfo copies a
 * NotificationSettingsJson into the controls and only afterwards attaches change handlers, so on
 * the first call its own assignments reach neither handler. getEmailNotificationSettings maps the
 * controls back into a NotificationSettingsJson, or returns null while getUpdated() is false.
 */
package br.welvora.app.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import br.welvora.app.R
import br.welvora.app.rest.entities.NotificationPeriodJson
import br.welvora.app.rest.entities.NotificationSettingsJson
import br.welvora.app.rest.entities.ResidentSettingsJson
import br.welvora.app.rest.entities.TrusteeSettingsJson
import br.welvora.app.widget.MultiChoiceButton

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.rotate180
import io.solmetia.core.extensions.reverseRotate180

import kotlinx.android.synthetic.main.view_profile_emails.view.*

class ProfileEmailsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ProfileLayout(context, attrs, defStyleAttr) {

  init {
    val inflater = LayoutInflater.from(context)
    inflater.inflate(R.layout.view_profile_emails, this, true)

    // Any visibility other than VISIBLE, including INVISIBLE, counts as collapsed, so a click then
    // shows the content. The arrow turns with rotate180 when collapsing and with reverseRotate180
    // when expanding, so its direction follows the panel state as long as both start in agreement.
    expand.setOnClickListener {
      if (content.visibility == View.VISIBLE) {
        content.visibility = View.GONE
        expand.rotate180(250)
      } else {
        content.visibility = View.VISIBLE
        expand.reverseRotate180(250)
      }
    }

    newMessage.setHeadline(context.getString(R.string.new_message))
    messageResponses.setHeadline(context.getString(R.string.message_responses))
    newServiceRequest.setHeadline(context.getString(R.string.new_service_request))
    serviceRequestResponse.setHeadline(context.getString(R.string.service_request_response))

    // Label order carries meaning: positions FIRST to FOURTH map to nomail, single, daily and
    // weekly in both displayInfo and getEmailNotificationSettings. Reordering these labels without
    // changing those mappings would show one period while sending another.
    val firstOption = context.getString(R.string.do_not_receive)
    val secondOption = context.getString(R.string.individual)
    val thirdOption = context.getString(R.string.daily_digest)
    val fourthOption = context.getString(R.string.weekly_digest)
    newMessage.setOptions(firstOption, secondOption, thirdOption, fourthOption)
    messageResponses.setOptions(firstOption, secondOption, thirdOption, fourthOption)
    newServiceRequest.setOptions(firstOption, secondOption, thirdOption, fourthOption)
    serviceRequestResponse.setOptions(firstOption, secondOption, thirdOption, fourthOption)

    // Visibility is decided once, at construction; a later change of user or condo does not
    // recompute it.
    checkPermissions()
  }

  // Each call replaces the previous handlers rather than adding to them, because both the property
  // and setOnCheckedChangeListener hold a single handler, so repeated displayInfo calls do not
  // stack callbacks.
  private fun setupListeners() {
    newMessage.onValueChange = onValueChange
    messageResponses.onValueChange = onValueChange
    newServiceRequest.onValueChange = onValueChange
    serviceRequestResponse.onValueChange = onValueChange
    announcements.setOnCheckedChangeListener(onSwitchChange)
    calendarNotifications.setOnCheckedChangeListener(onSwitchChange)
    canceledReservation.setOnCheckedChangeListener(onSwitchChange)
    reservationConfirmation.setOnCheckedChangeListener(onSwitchChange)
    pollNotification.setOnCheckedChangeListener(onSwitchChange)
    newsletter.setOnCheckedChangeListener(onSwitchChange)
  }

  private fun checkPermissions() {
    val userContext = UserContext.get(context)
    val user = userContext.currentUser
    val condo = userContext.currentCondo

    // With no user or no condo, nothing is hidden and every section stays visible.
    if (user == null || condo == null) return

    if (!user.hasClearance(Feature.Assignments, Permission.VIEW, condo)) {
      assignmentsContainer.visibility = View.GONE
    }

    // Either a missing VIEW clearance or inactive polls for the condo is enough to hide the polls
    // section.
    if (!user.hasClearance(Feature.Poll, Permission.VIEW, condo) || !condo.featuresStatuses.pollsActive) {
      pollsContainer.visibility = View.GONE
    }

    // A single calendar check governs two sections, so both the cancellation and the reservation
    // containers disappear together.
    if (!user.hasClearance(Feature.Calendars, Permission.VIEW, condo) || !condo.featuresStatuses.calendarActive) {
      canceledContainer.visibility = View.GONE
      reservationContainer.visibility = View.GONE
    }
  }

  fun displayInfo(settings: NotificationSettingsJson) {
    // The when is used as an expression, so it must cover every NotificationPeriodJson value;
    // adding a value to that enum stops this from compiling until all four mappings here and below
    // handle it.
    newMessage.selected = when (settings.residentDiscussion.newDiscussion) {
      NotificationPeriodJson.nomail -> MultiChoiceButton.Option.FIRST
      NotificationPeriodJson.single -> MultiChoiceButton.Option.SECOND
      NotificationPeriodJson.daily -> MultiChoiceButton.Option.THIRD
      NotificationPeriodJson.weekly -> MultiChoiceButton.Option.FOURTH
    }

    messageResponses.selected = when (settings.residentDiscussion.replyDiscussion) {
      NotificationPeriodJson.nomail -> MultiChoiceButton.Option.FIRST
      NotificationPeriodJson.single -> MultiChoiceButton.Option.SECOND
      NotificationPeriodJson.daily -> MultiChoiceButton.Option.THIRD
      NotificationPeriodJson.weekly -> MultiChoiceButton.Option.FOURTH
    }

    newServiceRequest.selected = when (settings.trusteeDiscussion.newDiscussion) {
      NotificationPeriodJson.nomail -> MultiChoiceButton.Option.FIRST
      NotificationPeriodJson.single -> MultiChoiceButton.Option.SECOND
      NotificationPeriodJson.daily -> MultiChoiceButton.Option.THIRD
      NotificationPeriodJson.weekly -> MultiChoiceButton.Option.FOURTH
    }

    serviceRequestResponse.selected = when (settings.trusteeDiscussion.replyDiscussion) {
      NotificationPeriodJson.nomail -> MultiChoiceButton.Option.FIRST
      NotificationPeriodJson.single -> MultiChoiceButton.Option.SECOND
      NotificationPeriodJson.daily -> MultiChoiceButton.Option.THIRD
      NotificationPeriodJson.weekly -> MultiChoiceButton.Option.FOURTH
    }

    // A switch is on for any value other than nomail. For example, a stored weekly shows as
    // checked, and getEmailNotificationSettings then writes single back for it.
    announcements.isChecked = settings.alert != NotificationPeriodJson.nomail
    calendarNotifications.isChecked = settings.calendar != NotificationPeriodJson.nomail
    canceledReservation.isChecked = settings.regularEventCancel != NotificationPeriodJson.nomail
    reservationConfirmation.isChecked = settings.eventConfirmation != NotificationPeriodJson.nomail
    pollNotification.isChecked = settings.poll != NotificationPeriodJson.nomail
    newsletter.isChecked = settings.newsletter != NotificationPeriodJson.nomail

    // Listeners are attached only after every control holds its loaded value.
    setupListeners()
  }

  fun getEmailNotificationSettings(): NotificationSettingsJson? {
    // getUpdated() comes from ProfileLayout; while it is false, no settings object is built and
    // callers get null.
    if (!getUpdated()) return null

    val newMessageSetting = when (newMessage.selected) {
      MultiChoiceButton.Option.FIRST -> NotificationPeriodJson.nomail
      MultiChoiceButton.Option.SECOND -> NotificationPeriodJson.single
      MultiChoiceButton.Option.THIRD -> NotificationPeriodJson.daily
      MultiChoiceButton.Option.FOURTH -> NotificationPeriodJson.weekly
    }

    val messageResponsesSetting = when (messageResponses.selected) {
      MultiChoiceButton.Option.FIRST -> NotificationPeriodJson.nomail
      MultiChoiceButton.Option.SECOND -> NotificationPeriodJson.single
      MultiChoiceButton.Option.THIRD -> NotificationPeriodJson.daily
      MultiChoiceButton.Option.FOURTH -> NotificationPeriodJson.weekly
    }

    val newRequestSetting = when (newServiceRequest.selected) {
      MultiChoiceButton.Option.FIRST -> NotificationPeriodJson.nomail
      MultiChoiceButton.Option.SECOND -> NotificationPeriodJson.single
      MultiChoiceButton.Option.THIRD -> NotificationPeriodJson.daily
      MultiChoiceButton.Option.FOURTH -> NotificationPeriodJson.weekly
    }

    val requestResponseSetting = when (serviceRequestResponse.selected) {
      MultiChoiceButton.Option.FIRST -> NotificationPeriodJson.nomail
      MultiChoiceButton.Option.SECOND -> NotificationPeriodJson.single
      MultiChoiceButton.Option.THIRD -> NotificationPeriodJson.daily
      MultiChoiceButton.Option.FOURTH -> NotificationPeriodJson.weekly
    }

    // The switches can express only two states, so any checked switch becomes single and an
    // unchecked one becomes nomail.
    val announcementSetting = if (announcements.isChecked) NotificationPeriodJson.single else NotificationPeriodJson.nomail
    val calendarSetting = if (calendarNotifications.isChecked) NotificationPeriodJson.single else NotificationPeriodJson.nomail
    val canceledReservationSetting = if (canceledReservation.isChecked) NotificationPeriodJson.single else NotificationPeriodJson.nomail
    val reservationConfirmationSetting = if (reservationConfirmation.isChecked) NotificationPeriodJson.single else NotificationPeriodJson.nomail
    val pollSetting = if (pollNotification.isChecked) NotificationPeriodJson.single else NotificationPeriodJson.nomail
    val newsletterSetting = if (newsletter.isChecked) NotificationPeriodJson.single else NotificationPeriodJson.nomail

    // The arguments are positional, so their order must follow the NotificationSettingsJson
    // constructor. The first argument is the literal true, and the trustee settings come before
    // the resident ones.
    return NotificationSettingsJson(
        true,
        TrusteeSettingsJson(newRequestSetting, requestResponseSetting),
        ResidentSettingsJson(newMessageSetting, messageResponsesSetting),
        announcementSetting,
        calendarSetting,
        canceledReservationSetting,
        reservationConfirmationSetting,
        pollSetting,
        newsletterSetting
    )

  }
}
