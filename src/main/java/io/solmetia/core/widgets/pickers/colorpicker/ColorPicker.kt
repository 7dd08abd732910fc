/*
 * Shows a horizontal strip of color swatches and reports which one the user picks. It inflates its
 * layout, puts a ColorPickerAdapter on the colors RecyclerView, and relays each selection from the
 * adapter to the selectedColor callback. It also keeps that color's hex in finalColor. setColor
 * preselects through the adapter, which runs the same relay, so finalColor also follows colors set
 * from code.
 */
package io.solmetia.core.widgets.pickers.colorpicker

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import io.solmetia.core.R
import io.solmetia.core.data.Color
import kotlinx.android.synthetic.main.color_picker.view.*

class ColorPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val adapter = ColorPickerAdapter()
    var selectedColor: ((Color?) -> Unit)? = null
    // Null until something is selected, and null again whenever the adapter reports a deselection.
    var finalColor: String? = null

    val isColorSelected: Boolean
        get() = finalColor != null

    init {
        // Inflated with attachToRoot true, so the colors view used below is found inside this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.color_picker, this, true)
        val colorLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colors.layoutManager = colorLayoutManager
        colors.adapter = adapter
        // Forward the adapter's selection and remember its hex value
        adapter.selectedColor = {
            selectedColor?.invoke(it)
            finalColor = it?.hex
        }
    }

    fun setColor(color: Color){
        adapter.color = color
    }

}
