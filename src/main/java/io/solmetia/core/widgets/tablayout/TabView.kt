/*
 * A clickable tab: an all-caps label whose weight and colour follow tabSelected. Tab.toView builds
 * it through a private constructor. That constructor copies the text and colours and stores the
 * click callback, plus a fixed width that onMeasure imposes.
 */
package io.solmetia.core.widgets.tablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class TabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle) {

    private val label: TextView = TextView(context).apply {
        isAllCaps = true
    }

    /**
     * The setter recolours the label immediately.
     */
    var normalColor: Int = 0
        set(value) {
            field = value
            label.setTextColor(value)
        }
    /**
     * This colour has no effect until setTabState next runs with selected true.
     */
    var selectedColor: Int = 0

    var tabSelected: Boolean = false
        set(value) {
            field = value
            setTabState(selected = value)
        }

    var text: String = "DFT"
        set(value) {
            field = value
            label.text = value
        }

    /**
     * The callback stays null unless the tab was built through Tab.toView, and clicks then do
     * nothing.
     */
    private var onTabSelected: (() -> Unit)? = null

    init {
        layoutParams
        gravity = Gravity.CENTER

        addView(label)

        setOnClickListener {
            onTabSelected?.invoke()
        }
    }

    /**
     * The size is 0 when built through the public constructors.
     */
    private var size: Int = 0

    /**
     * This runs after init, so the label already exists when the text and normalColor setters
     * write to it.
     */
    private constructor(context: Context, tab: Tab, size: Int, onTabSelected: () -> Unit) : this(context) {
        text = tab.text
        normalColor = tab.normalColor
        selectedColor = tab.selectedColor

        this.onTabSelected = onTabSelected
        this.size = size
    }

    /**
     * The width is forced to size, for example 216 px from CenteredTabLayout on a 1080 px screen,
     * while the LinearLayout keeps its own measured height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(size, measuredHeight);
    }

    private fun setTabState(selected: Boolean) {
        when {
            selected -> {
                label.setTypeface(null, Typeface.BOLD)
                label.setTextColor(selectedColor)
            }
            !selected -> {
                label.setTypeface(null, Typeface.NORMAL)
                label.setTextColor(normalColor)
            }
        }
    }

    /**
     * CenteredTabLayout.addTabs reads selected to choose its initial tab.
     */
    class Tab(val text: String, val selected: Boolean, val normalColor: Int, val selectedColor: Int) {
        fun toView(context: Context, size: Int, onTabSelected: () -> Unit) = TabView(context, this, size, onTabSelected)
    }
}
