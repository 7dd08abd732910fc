/*
 * Pairs a label with a switch from an inflated layout and reports each check change, together with
 * an attached item, to a callback.
 */
package br.welvora.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import br.welvora.app.R

class SwitchView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var item: Any? = null
    var onChecked: ((Boolean, Any) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_switch, this, true)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SwitchView, 0, 0)

        try {
            // Attribute index 0 of the SwitchView styleable supplies the label. A missing
            // attribute yields null, which leaves the label empty.
            findViewById<TextView>(R.id.label).text = typedArray.getString(0)
        } finally {
            typedArray.recycle()
        }

        // Changes are passed on only while item is set, so the callback always receives a non-null
        // item; while item is null, toggles are silent.
        findViewById<Switch>(R.id.check).setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            item?.let {
                onChecked?.invoke(isChecked, it)
            }
        }
    }

    /**
     * Disables only the switch; the label is left as it is.
     */
    fun disable() {
        findViewById<Switch>(R.id.check).isEnabled = false
    }
}
