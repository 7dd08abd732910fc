/*
 * Sends analytics events to Firebase Analytics through one shared object. init has to run before
 * events are recorded, because logEvent quietly returns while the FirebaseAnalytics instance is
 * unset. Callers build key/value pairs, using Properties constants as keys or the feature and
 * action helpers, and pass them with an Events name to logEvent, which packs the pairs into a
 * Bundle. Actions supplies ready-made lowercase values for the action parameter.
 */
package io.solmetia.core.util.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import io.solmetia.core.data.Section

object Tracker {
    /**
     * Set only by init. The isInitialized check in logEvent makes calls made before init a no-op
     * instead of an exception.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun logEvent(event: String, vararg params: Pair<String, Any>) {
        if (!this::firebaseAnalytics.isInitialized) return
        val bundle = Bundle()
        // Int values are stored as ints, Strings as strings, and anything else as its toString():
        // a Long 5L is sent as "5" and a Boolean true as "true". If the same key appears twice,
        // the later pair replaces the earlier one in the Bundle.
        params.forEach {
            when (it.second) {
                is Int -> bundle.putInt(it.first, it.second as Int)
                is String -> bundle.putString(it.first, it.second as String)
                else -> { bundle.putString(it.first, it.second.toString()) }
            }
        }
        firebaseAnalytics.logEvent(event, bundle)
    }

    /**
     * Returns a ready Pair keyed by Properties.FEATURE, so it can be passed straight into
     * logEvent's vararg.
     */
    fun feature(feature: Section) = Properties.FEATURE to convertSection(feature)
    fun feature(feature: String) = Properties.FEATURE to feature

    /**
     * Uses the no-argument toLowerCase, which follows the device's default locale. For example,
     * "Resend_Email" becomes "resend_email".
     */
    fun action(action: String) = Properties.ACTION to action.toLowerCase()

    private fun convertSection(feature: Section): String {
        // ANNOUNCEMENTS is reported as "alert". Every other constant is reported as its lowercased
        // enum name, so a constant named FOO_BAR would become "foo_bar".
        return if (feature == Section.ANNOUNCEMENTS) "alert" else feature.name.toLowerCase()
    }

    /**
     * Parameter keys used as the first element of the pairs handed to logEvent.
     */
    object Properties {
        const val SOURCE = "source"
        const val SCREEN = "screen"
        const val FEATURE = "feature"
        const val ITEM_FEATURE = "item_feature"
        const val TYPE = "type"
        const val ACTION = "action"
        const val QUERY = "query"
        const val PAGE = "page"
    }

    /**
     * Event names passed as logEvent's event argument.
     */
    object Events {
        const val ACCOUNTS_DRILLDOWN = "accounts_drilldown"
        const val ADD_ATTACHMENT = "add_attachment"
        const val ATTACHMENT_ITEM_CLICK = "attachment_item_click"
        const val BOTTOM_SHEET_ITEM_CLICK = "bottom_sheet_item_click"
        const val BOTTOM_SHEET_OPEN = "bottom_sheet_open"
        const val BUTTON_PRESS = "button_press"
        const val CANCEL_CLICK = "cancel_click"
        const val CATEGORY_EXPAND = "category_expand"
        const val COMMENTS = "comments"
        const val COMMENT_ADD_ATTACHMENT = "comment_add_attachment"
        const val COMMENT_ATTACHMENT_CLICK = "comment_attachment_click"
        const val COMMENT_REMOVE_ATTACHMENT = "comment_remove_attachment"
        const val COMMENT_REPLACE_ATTACHMENT = "comment_replace_attachment"
        const val COMMENT_SEND = "comment_send"
        const val COMPLETE_RESEND_EMAIL = "complete_resend_email"
        const val DELETE_ATTACHMENT = "delete_attachment"
        const val DISCOVER_DRILLDOWN = "discover_drilldown"
        const val DRILLDOWN = "drilldown"
        const val ENTER_FORM = "enter_form"
        const val FEED_DRILLDOWN = "feed_drilldown"
        const val GALLERY_CLICK = "gallery_click"
        const val HORIZONTAL_SCROLL = "horizontal_scroll"
        const val INBOX_DRILLDOWN = "inbox_drilldown"
        const val LINK_CLICK = "link_click"
        const val LIST_SCROLL = "list_scroll"
        const val MENU_CLICK = "menu_click"
        const val PAYMENTS_CANCEL = "payments_cancel"
        const val PAYMENTS_CONTINUE = "payments_continue"
        const val PAYMENTS_SCREEN_VIEW = "payments_screen_view"
        const val SAVE_CLICK = "save_click"
        const val SEARCH = "search"
        const val SEGMENT_CLICK = "segment_click"
        const val SELECT_MONTH = "select_month"
        const val UNIT_CLICK = "unit_click"
    }

    /**
     * Values meant to be passed to action.
     */
    object Actions {
        const val HOME = "home"
        const val FEED = "home_feed"
        const val ACCOUNTS = "home_accounts"
        const val INBOX = "inbox"
        const val DISCOVER = "discover"
        const val OMNI = "omni"
        const val CUSTOMIZE_NAVIGATION = "customize_navigation"
        const val COPY_BARCODE = "copy_barcode"
        const val ONE_TIME = "one_time"
        const val RECURRING = "recurring"
        const val METHOD = "method"
        const val RESEND_EMAIL = "resend_email"
    }
}
