/*
 * Builds a bottom-bar item for a single section. It inflates its layout, shows the section's nav
 * icon with the title hidden, and reports taps through onClick after logging an analytics event.
 * style tints the icon in one of two colors to mark the item as selected or not.
 */
package br.welvora.app.workspace.navigation

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import br.welvora.app.R

import io.solmetia.core.data.Section
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.synthetic.main.view_navigation_item.view.*

class NavigationItemView @JvmOverloads constructor(
        private val section: Section,
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    // The owner sets this after construction. While it is null, a tap is still logged but nothing
    // else happens.
    var onClick: ((Section, NavigationItemView) -> Unit)? = null

    init {
        LinearLayout.inflate(context, R.layout.view_navigation_item, this)
        // A weight of 1 lets sibling items split the parent's free space evenly.
        layoutParams  = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f)
        icon.setImageResource(section.navIcon)
        title.text = context.getText(section.title)
        title.visibility = View.GONE
        setOnClickListener {
            Tracker.logEvent("bottom_bar_click",
                    Pair("feature", "navigation"), Pair("navigate_to", section.name))
            onClick?.invoke(section, this)
        }
    }

    fun style(selected: Boolean) {
        val colorId = if (selected) R.color.solmetia_avocado else R.color.solmetia_grey_400
        icon.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN)
    }

}
