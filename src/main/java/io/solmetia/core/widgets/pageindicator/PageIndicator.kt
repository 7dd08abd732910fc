package io.solmetia.core.widgets.pageindicator

/**
 * A page indicator that PageChangeListener moves one step at a time.
 */
interface PageIndicator {

    fun swipeNext()

    fun swipePrevious()
}
