/*
 * RecyclerView adapter that shows one circular swatch per Color and tracks at most one selected
 * position in selectedColorIndex. Selection changes come from view holder taps and from the color
 * setter, and setSelectedColorIndex rebinds the items and reports the color, or null, to
 * selectedColor. Replacing the colors list looks for the old selected color in the new list,
 * without calling selectedColor. Binding tints a grey circle with the color's hex and shows and
 * pulses the check view only at the selected position.
 */
package io.solmetia.core.widgets.pickers.colorpicker

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import io.solmetia.core.R
import io.solmetia.core.data.Color
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_color.*

class ColorPickerAdapter : RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder>() {

    // Example: if index 2 is selected and that color sits at index 0 of the new list, the
    // selection becomes 0. If the color is absent, indexOf gives -1 and the selection becomes
    // null.
    var colors: List<Color> = Color.values().toMutableList()
        set(value) {
            val current = selectedColorIndex?.let { field.getOrNull(it) }
            field = value
            selectedColorIndex = value.indexOf(current).takeIf { it >= 0 }
            notifyDataSetChanged()
        }

    var selectedColor: ((Color?) -> Unit)? = null

    // Holds the last color set from code. Taps change only selectedColorIndex, so this field can
    // differ from the visible selection.
    var color: Color? = null
        set(value) {
            field = value
            // A color missing from the list clears the selection
            setSelectedColorIndex(colors.indexOf(value).takeIf { it >= 0 })
        }


    // Position in colors of the selected item, or null. bind compares it with each holder's
    // adapterPosition.
    private var selectedColorIndex: Int? = null

    // notifyDataSetChanged rebinds every item, so the old check mark hides and the new one shows.
    // The callback fires even if the index did not change.
    private fun setSelectedColorIndex(value: Int?) {
        selectedColorIndex = value
        notifyDataSetChanged()
        if (value != null) {
            selectedColor?.invoke(colors[value])
        } else {
            selectedColor?.invoke(null)
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bind(colors[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_color, parent, false)
        return ColorViewHolder(view)
    }

    inner class ColorViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        private var color: Color? = null

        fun bind(color: Color) {
            this.color = color
            val background = ContextCompat.getDrawable(itemView.context, R.drawable.solmetia_bg_circle_grey)
            // parseColor throws IllegalArgumentException on a hex string it cannot parse. MULTIPLY
            // tints the grey circle toward the color.
            background?.colorFilter = PorterDuffColorFilter(android.graphics.Color.parseColor(color.hex), PorterDuff.Mode.MULTIPLY)
            colorBackground.background = background
            if (selectedColorIndex != adapterPosition) {
                selected.visibility = View.GONE
            } else {
                selected.visibility = View.VISIBLE
                anim(selected)
            }
        }

        init {
            // Tapping the selected item deselects it, any other item selects it
            colorBackground.setOnClickListener {
                setSelectedColorIndex(
                        if (selectedColorIndex != adapterPosition) adapterPosition else null)
            }
            // Same toggle as the swatch, so a tap on the check view also deselects or selects.
            selected.setOnClickListener {
                setSelectedColorIndex(
                        if (selectedColorIndex != adapterPosition) adapterPosition else null)
            }
        }

        /**
         * Pulse: grows to 105% about the center over 150 ms, then shrinks back to 100% from 150 ms
         * to 300 ms. AnimationSet(false) lets each scale keep its own interpolator.
         */
        private fun anim(viewToAnimate: View) {
            var animation2: Animation
            val animation = AnimationSet(false)
            animation2 = ScaleAnimation(1.00f, 1.05f, 1.00f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f)
            animation2.duration = 150
            animation.addAnimation(animation2)
            animation2 = ScaleAnimation(1.05f, 1.00f, 1.05f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            animation2.startOffset = 150
            animation2.duration = 150
            animation.addAnimation(animation2)
            viewToAnimate.animation = animation
            animation.start()
        }
    }
}
