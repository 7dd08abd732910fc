/*
 * Shows a row of PrimaryButtonView buttons that share the width equally, with a thin divider
 * between neighbours. The private list is the source of truth. addButton, removeButton,
 * setButtonState and reset each change that list and then call redraw, which rebuilds every child
 * view from it.
 */
package io.solmetia.core.widgets.primaryactionbutton

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import io.solmetia.core.R

class ActionTrailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The order of this list is the display order. redraw reads it from start to end.
     */
    private var buttons = mutableListOf<PrimaryButtonView>()

    init {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun addButton(text: String, icon: Int, enabled: Boolean = true, action: () -> Unit) {
        val button = PrimaryButtonView(text, icon, action, enabled, context).apply {
            // A weight of 1f on every button splits the row evenly. For example, three buttons
            // each get about a third of the width.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        buttons.add(button)
        redraw()
    }

    fun removeButton(index: Int) {
        // An out-of-range index makes removeAt throw. The exception is logged, and both the list
        // and the views stay as they were.
        try {
            buttons.removeAt(index)
            redraw()
        } catch (e: Exception) {
            Log.e(ActionTrailView::class.java.simpleName, e.toString())
        }
    }

    fun setButtonState(index: Int, enabled: Boolean) {
        // An out-of-range index gives null, so nothing changes.
        buttons.getOrNull(index)?.let {
            it.setButtonState(enabled)
            redraw()
        }
    }

    fun reset() {
        buttons = mutableListOf()
        redraw()
    }

    private fun redraw() {
        // Clearing first matters because redraw re-adds the same button instances. Adding a view
        // that still has a parent throws.
        removeAllViews()

        // Buttons are separated by a thin vertical divider
        buttons.forEachIndexed { i, button ->
            if (i != 0) {
                // With three buttons the children become button, divider, button, divider, button,
                // which is five views.
                addDivider()
            }

            addView(button)
        }
    }

    private fun addDivider() {
        addView(View(context).apply {
            layoutParams = LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(resources.getColor(R.color.solmetia_white_smoke))
        })
    }
}
