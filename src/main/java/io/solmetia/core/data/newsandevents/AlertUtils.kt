/*
 * Shows an alert's icon on a tinted circle background, and hides the background view when the
 * alert has no icon or color or when either cannot be resolved.
 */
package io.solmetia.core.data.newsandevents

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView

import io.solmetia.core.R
import io.solmetia.core.data.Icon

fun AlertJson.setIconAndColor(context: Context, iconBackground: View, icon: ImageView) {
    if (this.icon != null && color != null) {
        try {
            val safeIcon = Icon.fromValue(this.icon!!)
            val iconBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.solmetia_bg_circle_grey)
            // MULTIPLY blends the parsed color into the circle drawable so it takes the alert's
            // color; Color.parseColor throws IllegalArgumentException for an unrecognized string,
            // which lands in the catch below.
            iconBackgroundDrawable?.colorFilter = PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY)
            iconBackground.background = iconBackgroundDrawable
            icon.setImageResource(safeIcon.resource)
            // The view is made visible only after both the background and the icon image have been
            // applied.
            iconBackground.visibility = View.VISIBLE
        } catch (e: IllegalArgumentException) {
            iconBackground.visibility = View.GONE
        }
    } else {
        iconBackground.visibility = View.GONE
    }
}
