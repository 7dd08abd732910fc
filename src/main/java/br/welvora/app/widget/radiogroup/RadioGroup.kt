/*
 * Stacks RadioButton cards vertically. When one is checked, the others are told to uncheck and its
 * item is stored and passed to onItemChecked.
 */
package br.welvora.app.widget.radiogroup

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class RadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): LinearLayout(context, attrs, defStyle) {
    var selectedItem: Any? = null

    var onItemChecked: ((Any?) -> Unit)? = null

    init {
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Only buttons added through this overload get the callback. Unchecking the selected button
     * sets selectedItem back to null.
     */
    fun addView(button: RadioButton) {
        button.onChecked = { view, checked, item ->
            selectedItem = if (checked) { deselectAll(view); item } else null
            onItemChecked?.invoke(selectedItem)
        }

        super.addView(button)
    }

    private fun deselectAll(view: RadioButton) = (0 until childCount)
            .map { getChildAt(it) }
            .forEach {
                if (view != it) {
                    (it as RadioButton).setChecked(false)
                }
            }
}
