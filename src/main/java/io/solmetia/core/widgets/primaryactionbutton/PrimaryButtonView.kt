/*
 * Builds one action button from an inflated layout with an icon and a label. A click on the
 * layout's root runs the action. setButtonState applies the enabled state once during init and
 * again on each later call. It toggles the root's enabled flag and switches the icon tint and text
 * colour between the enabled and disabled colours.
 */
package io.solmetia.core.widgets.primaryactionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.solmetia.core.R

class PrimaryButtonView @JvmOverloads constructor(
        label: String,
        val icon: Int,
        val action: () -> Unit,
        var buttonEnabled: Boolean,
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_primary_action_button, this)
        // The listener is on the inflated root, not on this view. So disabling that root in
        // setButtonState is what stops clicks from reaching the action.
        findViewById<LinearLayout>(R.id.root).setOnClickListener { action.invoke() }
        findViewById<TextView>(R.id.text).apply {
            text = label
        }

        // This must come after the inflate, because setButtonState looks up the child views.
        setButtonState(this.buttonEnabled)

        findViewById<ImageView>(R.id.imgIcon).setImageResource(icon)
    }

    fun setButtonState(enabled: Boolean) {
        buttonEnabled = enabled

        findViewById<LinearLayout>(R.id.root).apply {
            isEnabled = enabled
        }

        if (enabled) {
            findViewById<ImageView>(R.id.imgIcon).apply {
                clearColorFilter()
                // Setting the resource again after clearing the filter brings back the untinted
                // icon.
                setImageResource(icon)
            }
            findViewById<TextView>(R.id.text).setTextColor(resources.getColor(R.color.solmetia_avocado))
        } else {
            // When disabled, the icon and the text get the same grey.
            findViewById<ImageView>(R.id.imgIcon).setColorFilter(resources.getColor(R.color.solmetia_grey_700))
            findViewById<TextView>(R.id.text).setTextColor(resources.getColor(R.color.solmetia_grey_700))
        }
    }
}
