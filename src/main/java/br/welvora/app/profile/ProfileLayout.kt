/*
 * Base FrameLayout for profile sections, holding one dirty flag. The switch listener, value
 * callback and text watcher it exposes set the flag to true whenever they fire. getUpdated returns
 * the flag and resets it, so each read reports changes made since the previous read.
 */
package br.welvora.app.profile

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout

abstract class ProfileLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var updated = false

    val onSwitchChange = CompoundButton.OnCheckedChangeListener { _, _ -> setUpdated(true) }
    val onValueChange: (() -> Unit) = { setUpdated(true) }
    val onTextChange = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        // Fires on every change to a watched field, including setText calls made after the watcher
        // is attached.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            setUpdated(true)
        }
    }

    fun setUpdated(updated: Boolean) {
        this.updated = updated
    }

    // Returns whether something changed and clears the flag.
    fun getUpdated(): Boolean {
        return updated.also { updated = false }
    }
}
