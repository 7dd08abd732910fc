/*
 * A HorizontalScrollView that ignores touch input unless swipeEnabled is true, and it is false by
 * default.
 */
package io.solmetia.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import kotlin.jvm.JvmOverloads

class StaticHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    var swipeEnabled = false

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false from both handlers neither consumes nor intercepts touches, so user
        // swipes cannot scroll it. Programmatic scrolling is not overridden.
        return if (swipeEnabled) super.onTouchEvent(ev) else false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) super.onInterceptTouchEvent(ev) else false
    }
}
