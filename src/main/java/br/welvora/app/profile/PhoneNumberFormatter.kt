package br.welvora.app.profile

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

/**
 * Rewrites the typed digits as a phone number: "(XX) XXXX XXXX" (or "(XX) XXXXX XXXX" for eleven
 * digits) for PT_BR and "(XXX) XXX XXXX" for EN_US. Extra digits are dropped. onTextChanged runs
 * after each change.
 */
class PhoneNumberFormatter(
        private val editText: WeakReference<EditText>,
        private val formatType: PhoneNumberFormatType,
        private val onTextChanged: (() -> Unit)? = null
) : TextWatcher {

    // True while this watcher sets the text itself, so that change is not formatted again.
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (formatting) return
        val text = s?.toString() ?: ""
        val formatted = format(text.filter { it.isDigit() })
        val field = editText.get()
        if (field != null && formatted != text) {
            formatting = true
            field.setText(formatted)
            field.setSelection(formatted.length)
            formatting = false
        }
        onTextChanged?.invoke()
    }

    private fun format(digits: String): String {
        val (areaLength, firstLength, maxLength) = when (formatType) {
            PhoneNumberFormatType.PT_BR -> Triple(2, if (digits.length > 10) 5 else 4, 11)
            PhoneNumberFormatType.EN_US -> Triple(3, 3, 10)
        }
        val number = digits.take(maxLength)
        val area = number.take(areaLength)
        val rest = number.drop(areaLength)
        if (rest.isEmpty()) {
            return if (area.isEmpty()) "" else "($area"
        }
        val first = rest.take(firstLength)
        val second = rest.drop(firstLength)
        return "($area) $first" + if (second.isEmpty()) "" else " $second"
    }
}
