/*
 * Wraps an inflated card layout that holds an editable value and a clear icon, and exposes the
 * value text, its hint, input type and text watchers. The clear icon passes its clicks to
 * onClearClicked along with this view. enablePhoneNumberFormatting attaches a phone formatter
 * chosen from the country of the current condo in UserContext.
 */
package br.welvora.app.widget

import android.content.Context
import android.support.v7.widget.CardView
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import br.welvora.app.R
import br.welvora.app.profile.PhoneNumberFormatType
import br.welvora.app.profile.PhoneNumberFormatter

import io.solmetia.core.data.UserContext

import java.lang.ref.WeakReference

class ProfileFieldView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Called with this view when the clear icon is tapped; while null, taps do nothing.
     */
    var onClearClicked: ((ProfileFieldView) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profile_field, this, true)
        findViewById<ImageView>(R.id.clear).setOnClickListener {
            onClearClicked?.invoke(this)
        }
        // When the view is inflated from XML, attrs is non-null and the clear icon starts hidden,
        // so only views built in code show it by default.
        attrs?.let {
            findViewById<ImageView>(R.id.clear).visibility = View.GONE
        }
    }

    fun enablePhoneNumberFormatting(onTextChanged: (() -> Unit)? = null) {
        val currentCondo = UserContext.get(context).currentCondo
        // Only the exact country string UNITED_STATES picks the US format. Any other value, or a
        // null address, falls back to PT_BR.
        val phoneNumberFormat = if (currentCondo.address?.country == "UNITED_STATES")
            PhoneNumberFormatType.EN_US
        else
            PhoneNumberFormatType.PT_BR
        // The formatter gets a weak reference to the EditText and the optional onTextChanged
        // callback. Each call adds another watcher.
        val watcher = PhoneNumberFormatter(WeakReference(findViewById<EditText>(R.id.value)), phoneNumberFormat, onTextChanged)
        findViewById<EditText>(R.id.value).addTextChangedListener(watcher)

        if (phoneNumberFormat == PhoneNumberFormatType.EN_US) {
            setHint("(XXX) XXX XXXX")
        } else {
            setHint("(XX) XXXX XXXX")
        }
        // This overrides any earlier setInputType call, so the keyboard is set for phone entry.
        findViewById<EditText>(R.id.value).inputType = InputType.TYPE_CLASS_PHONE
    }

    /**
     * Reads and writes the EditText text. Setting it fires every attached watcher, including the
     * phone formatter.
     */
    var value: String
        get() = findViewById<EditText>(R.id.value).text.toString()
        set(value) {
            findViewById<EditText>(R.id.value).setText(value)
        }

    fun setHint(hint: String) {
        findViewById<EditText>(R.id.value).setHint(hint)
    }

    fun setInputType(type: Int) {
        findViewById<EditText>(R.id.value).inputType = type
    }

    fun hideClear() {
        findViewById<ImageView>(R.id.clear).visibility = View.GONE
    }

    fun getEditText(): EditText? = findViewById<EditText>(R.id.value)

    fun addTextWatcher(watcher: TextWatcher) {
        findViewById<EditText>(R.id.value).addTextChangedListener(watcher)
    }
}
