/*
 * Turns ViewPager page selections into single-step indicator swipes and, when a feature name is
 * given, logs each selection. The last selected position is kept here and starts at 0.
 */
package io.solmetia.core.widgets.pageindicator

import android.support.v4.view.ViewPager
import io.solmetia.core.util.analytics.Tracker

class PageChangeListener(
    private val indicator: PageIndicator,
    private val feature: String? = null
): ViewPager.OnPageChangeListener {

    private var selectedPage = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageSelected(position: Int) {
        if (position != selectedPage) {
            // Only direction counts: a jump from page 0 to page 3 gives one swipeNext.
            if (selectedPage < position) indicator.swipeNext() else indicator.swipePrevious()
        }
        selectedPage = position
        // Logged on every selection, including the same page again.
        feature?.also {
            Tracker.logEvent(
                "horizontal_scroll",
                Tracker.feature(it),
                "page" to position
            )
        }
    }

    override fun onPageScrollStateChanged(state: Int) { }
}
