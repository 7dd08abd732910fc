/*
 * A ViewPager that measures every child with unbounded height and then takes the tallest child's
 * height as its own exact height. This lets it wrap content, which a plain ViewPager does not.
 */
package io.solmetia.core.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class WrapContentHeightViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // use the height of the tallest child
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An UNSPECIFIED height spec lets each child report its natural height. The width spec
            // is passed through unchanged.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > height) height = h
        }

        // For example, children measuring 120 and 300 pixels give an EXACTLY spec of 300. With no
        // children the height is 0.
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
