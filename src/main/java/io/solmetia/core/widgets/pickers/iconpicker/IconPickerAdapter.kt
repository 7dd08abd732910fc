/*
 * Shows every Icon value and keeps one optional selection plus a tint color as adapter state. The
 * owner pushes state in with setSelectedIcon and setSelectedColor, each of which rebinds all rows.
 * A tap inside a holder changes selectedIcon itself, rebinds, then reports the new value, possibly
 * null, to the listener from setOnIconSelected. finalIcon reads the same state as a code string.
 */
package io.solmetia.core.widgets.pickers.iconpicker

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.solmetia.core.R
import io.solmetia.core.data.Color
import io.solmetia.core.data.Icon
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_icon.*

/**
 * Lists every Icon. The selected one sits on a circle of the selected color (grey without one).
 * Tapping the selected icon deselects it, any other icon selects it.
 */
class IconPickerAdapter : RecyclerView.Adapter<IconPickerAdapter.IconViewHolder>() {

    // Fixed at construction, so positions follow Icon.values() order for the adapter's whole life.
    private val icons: List<Icon> = Icon.values().toList()

    private var selectedIcon: Icon? = null
    private var selectedColor: Color? = null
    // Only one listener is kept; a later setOnIconSelected call replaces the earlier one.
    private var onIconSelected: ((Icon?) -> Unit)? = null

    // The code of the selected icon, or null when none is selected.
    val finalIcon: String?
        get() = selectedIcon?.code

    fun setSelectedIcon(icon: Icon?) {
        selectedIcon = icon
        notifyDataSetChanged()
    }

    fun setSelectedColor(color: Color?) {
        selectedColor = color
        notifyDataSetChanged()
    }

    fun setOnIconSelected(listener: (Icon?) -> Unit) {
        onIconSelected = listener
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        holder.bind(icons[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_icon, parent, false)
        return IconViewHolder(view)
    }

    inner class IconViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        /**
         * Set by bind before the row is shown, so the click listener, created once in init, acts
         * on the icon last bound to this holder even after recycling.
         */
        private lateinit var itemIcon: Icon

        fun bind(icon: Icon) {
            itemIcon = icon
            iconImage.setImageResource(icon.resource)
            if (icon == selectedIcon) {
                val background = ContextCompat.getDrawable(itemView.context, R.drawable.solmetia_bg_circle_grey)
                selectedColor?.let {
                    // MULTIPLY combines the color with the circle's grey pixels instead of
                    // replacing them.
                    background?.colorFilter = PorterDuffColorFilter(android.graphics.Color.parseColor(it.hex), PorterDuff.Mode.MULTIPLY)
                }
                iconImage.background = background
            } else {
                iconImage.background = null
            }
        }

        init {
            iconImage.setOnClickListener {
                // Example: with A selected, tapping A gives null and tapping B gives B; the
                // listener gets that value after the rebind.
                selectedIcon = if (selectedIcon != itemIcon) itemIcon else null
                notifyDataSetChanged()
                onIconSelected?.invoke(selectedIcon)
            }
        }
    }
}
