/*
 * Builds a disabled copy of the bottom navigation from a list of chosen sections. init inflates
 * view_navigation, whose navigation container setItems then fills. Each call clears that container
 * and adds every item again.
 */
package br.welvora.app.workspace.navigation.customization.preview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import br.welvora.app.R
import br.welvora.app.workspace.navigation.NavigationItemView

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext

import kotlinx.android.synthetic.main.view_navigation.view.*

/**
 * Shows the bottom navigation as WorkspaceActivity will build it from the chosen sections: HOME
 * first, then the sections, ANNOUNCEMENTS when alerts are viewable, and MENU last. Items can't be
 * tapped.
 */
class PreviewNavigationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        LinearLayout.inflate(context, R.layout.view_navigation, this)
    }

    fun setItems(items: List<Section>) {
        val userContext = UserContext.get(context)
        // For example, items [FEED, POLL] with alert access give HOME, FEED, POLL, ANNOUNCEMENTS,
        // MENU.
        val sections = mutableListOf(Section.HOME)
        sections.addAll(items)
        // ANNOUNCEMENTS is added only when there are both a current user and a current condo, and
        // that user has VIEW clearance for Alerts in that condo. A missing user context also skips
        // it.
        if (userContext?.currentUser != null && userContext.currentCondo != null &&
                userContext.currentUser.hasClearance(Feature.Alerts, Permission.VIEW, userContext.currentCondo)) {
            sections.add(Section.ANNOUNCEMENTS)
        }
        sections.add(Section.MENU)

        navigation.removeAllViews()
        sections.forEach { section ->
            navigation.addView(NavigationItemView(section, context).apply {
                // Disabled items ignore taps. style receives true only for HOME, the first item.
                isEnabled = false
                style(section == Section.HOME)
            })
        }
    }
}
