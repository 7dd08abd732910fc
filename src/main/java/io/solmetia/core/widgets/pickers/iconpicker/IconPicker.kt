/*
 * Horizontal icon picker backed by an IconPickerAdapter in the icons RecyclerView. The current
 * choice is read back from the adapter through finalIcon and isIconSelected. Callers push state in
 * through setFinalIcon, setIcon and setColor, which pass it on to the adapter.
 */
package io.solmetia.core.widgets.pickers.iconpicker

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import io.solmetia.core.R
import io.solmetia.core.data.Color
import io.solmetia.core.data.Icon
import kotlinx.android.synthetic.main.icon_picker.view.*

class IconPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    val adapter: IconPickerAdapter
    private var storedFinalIcon: String? = null

    // Read from the adapter on each access, so it reflects taps as well as values set from code.
    val finalIcon get() = adapter.finalIcon
    val isIconSelected: Boolean
        get() = finalIcon != null

    init {
        adapter = IconPickerAdapter()
        LayoutInflater.from(context).inflate(R.layout.icon_picker, this, true)
        val iconLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        icons.layoutManager = iconLayoutManager
        icons.adapter = adapter
    }

    // The string is converted with Icon.fromValue, and a null string passes null straight to
    // setSelectedIcon.
    fun setFinalIcon(finalIcon: String?) {
        this.storedFinalIcon = finalIcon
        // Selected in the adapter, so the user can still change or clear it.
        adapter.setSelectedIcon(finalIcon?.let { Icon.fromValue(it) })
    }

    fun setIcon(icon: Icon, color: Color) {
        adapter.setSelectedIcon(icon)
        adapter.setSelectedColor(color)
    }

    // Passing null for the color also passes null for the icon, so removing the color removes the
    // icon selection too.
    fun setColor(color: Color?) {
        adapter.setSelectedColor(color)
        if (color == null) {
            adapter.setSelectedIcon(null)
        }
    }

    // The listener is handed to the adapter, so it is invoked from the adapter's selection
    // handling.
    fun setOnIconSelected(listener: (Icon?) -> Unit) {
        adapter.setOnIconSelected(listener)
    }

}
