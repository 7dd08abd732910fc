/*
 * Shows the current user's push-notification switches in a collapsible profile section and hands
 * back edited settings on request. Init inflates the layout, reads the current user from
 * UserContext, sets the switches from the saved settings and hides rows for features the user may
 * not view. It then attaches the same change listener to all seven switches. getSettings builds a
 * new settings object from the switches, but only when getUpdated() reports a change.
 */
package br.welvora.app.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import br.welvora.app.R
import io.solmetia.core.data.Feature
import io.solmetia.core.data.MobileNotificationSettingsJson
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.rotate180
import io.solmetia.core.extensions.reverseRotate180
import kotlinx.android.synthetic.main.view_profile_notifications.view.*

class ProfileNotificationsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ProfileLayout(context, attrs, defStyleAttr) {

    // Read once during init and never refreshed. When it is null, the switches keep their layout
    // defaults and no rows are hidden.
    private val userData: UserDataJson?

    init {

        LayoutInflater.from(context).inflate(R.layout.view_profile_notifications, this, true)

        val userContext = UserContext.get(context)

        userData = userContext.currentUser

        // Each tap flips the content panel between visible and gone and turns the arrow in the
        // matching direction, so the arrow always reflects the panel's state.
        expand.setOnClickListener {
            if (content.visibility == View.VISIBLE) {
                content.visibility = View.GONE
                expand.rotate180(250)
            } else {
                content.visibility = View.VISIBLE
                expand.reverseRotate180(250)
            }
        }

        if (userData != null) {
            setSettings(userData.mobileNotificationSettings)
            checkPermissions()
        }

        // Listeners are attached after setSettings, so the initial isChecked assignments above do
        // not trigger onSwitchChange.
        setupListeners()
    }

    private fun setupListeners() {
        announcements.setOnCheckedChangeListener(onSwitchChange)
        polls.setOnCheckedChangeListener(onSwitchChange)
        activities.setOnCheckedChangeListener(onSwitchChange)
        discussions.setOnCheckedChangeListener(onSwitchChange)
        messages.setOnCheckedChangeListener(onSwitchChange)
        requests.setOnCheckedChangeListener(onSwitchChange)
        packageDeliveries.setOnCheckedChangeListener(onSwitchChange)
    }

    private fun checkPermissions() {
        val userContext = UserContext.get(context)
        with(userContext) {
            // With no current condo, nothing is hidden and every row stays visible.
            currentCondo?.apply {
                // The non-null assertion depends on the caller having checked userData first;
                // calling this method while userData is null would throw.
                with(userData!!) {
                    // A row is hidden when the user lacks VIEW clearance for the feature in this
                    // condo, or when the condo has that feature switched off.
                    if (!hasClearance(Feature.Poll, Permission.VIEW, this@apply) || !featuresStatuses.pollsActive) {
                        pollsContainer.visibility = View.GONE
                    }

                    if (!hasClearance(Feature.Discussion, Permission.VIEW, this@apply) || !featuresStatuses.discussionActive) {
                        forumContainer.visibility = View.GONE
                    }

                    // Assignments have no on/off status flag here, so only clearance decides
                    // whether this row is shown.
                    if (!hasClearance(Feature.Assignments, Permission.VIEW, this@apply)) {
                        assignmentsContainer.visibility = View.GONE
                    }

                    if (!hasClearance(Feature.ResidentDiscussion, Permission.VIEW, this@apply) || !featuresStatuses.residentDiscussionActive)
                        messagesContainer.visibility = View.GONE


                    if (!hasClearance(Feature.TrusteeDiscussion, Permission.VIEW, this@apply) || !featuresStatuses.trusteeDiscActive) {
                        requestesContainer.visibility = View.GONE
                    }

                    if (!hasClearance(Feature.PackageDelivery, Permission.VIEW, this@apply) || !featuresStatuses.packageDeliveryActive) {
                        packagesContainer.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun setSettings(settings: MobileNotificationSettingsJson) {
        with(settings) {
            announcements.isChecked = alertPushNotification
            polls.isChecked = pollPushNotification
            activities.isChecked = assignmentPushNotification
            discussions.isChecked = discussionPushNotification
            messages.isChecked = residentDiscussionPushNotification
            requests.isChecked = trusteeDiscussionPushNotification
            packageDeliveries.isChecked = packagePushNotification
        }
    }

    // Returns null when getUpdated() is false, so callers can skip saving. Otherwise it copies all
    // seven switch states, including those in hidden rows, into a fresh object.
    fun getSettings(): MobileNotificationSettingsJson? {
        if (getUpdated()) {
            with(MobileNotificationSettingsJson()) {
                alertPushNotification = announcements.isChecked
                pollPushNotification = polls.isChecked
                assignmentPushNotification = activities.isChecked
                discussionPushNotification = discussions.isChecked
                residentDiscussionPushNotification = messages.isChecked
                trusteeDiscussionPushNotification = requests.isChecked
                packagePushNotification = packageDeliveries.isChecked
                return this
            }
        } else {
            return null
        }
    }
}
