/*
 * A ViewPager whose swipe paging is off until setSwipePagingEnabled(true) is called.
 */
package io.solmetia.core.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class StaticViewPager : ViewPager {

    /**
     * The only constructor needs a non-null AttributeSet, so instances come from XML inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var swipeEnabled = false

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        if (swipeEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        if (swipeEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }

    fun setSwipePagingEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }
}
