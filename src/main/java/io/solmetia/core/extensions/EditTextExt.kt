/*
 * EditText helpers for currency and pattern-masked input. Both watchers rewrite the field inside
 * their own callback, so each guards against reprocessing its own setText, and the mask watcher
 * re-masks from getUnmaskedText, which strips separators.
 */
package io.solmetia.core.extensions

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import java.math.BigDecimal
import java.text.NumberFormat

fun EditText.addCurrencyTextWatcher(onTextChanged: (BigDecimal) -> Unit) {
	addTextChangedListener(object : TextWatcher {
		override fun afterTextChanged(editable: Editable?) {
			try {
				val inString = editable.toString()
				// Removing the listener first stops setText below from re-entering
				// afterTextChanged.
				this@addCurrencyTextWatcher.removeTextChangedListener(this)
				// Keeps only digits, read as cents: R$ 12,34 becomes 1234, which the division
				// turns into 12.34, and typing 5 after it gives 123.45. If nothing is left, as in
				// an empty field, BigDecimal throws NumberFormatException and the catch
				// re-attaches the listener.
				val cleanString = inString.replace("[R$,.\\s\\u00A0]".toRegex(), "")
				val bigDecimal = (BigDecimal(cleanString)
					.setScale(2, BigDecimal.ROUND_FLOOR)
					.divide(BigDecimal(100), BigDecimal.ROUND_FLOOR))
				val formatted = NumberFormat.getCurrencyInstance().format(bigDecimal)
				onTextChanged.invoke(bigDecimal)
				this@addCurrencyTextWatcher.setText(formatted)
				this@addCurrencyTextWatcher.setSelection(formatted.length)
				this@addCurrencyTextWatcher.addTextChangedListener(this)
			} catch (e: NumberFormatException) {
				Log.e(javaClass.simpleName, e.localizedMessage, e)
				this@addCurrencyTextWatcher.addTextChangedListener(this)
			}
		}

		override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

		override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }
	})
}

fun EditText.addMaskTextWatcher(mask: String, onTextChanged: (String) -> Unit) {
	var isUpdating = false
	var old = ""
	this.addTextChangedListener(object : TextWatcher {
		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
			val str = this@addMaskTextWatcher.getUnmaskedText()
			var mascara = ""
			// Set just before setText below, this skips the callback that setText triggers and
			// records the new unmasked text as old.
			if (isUpdating) {
				old = str
				isUpdating = false
				return
			}
			var i = 0
			for (m in mask.toCharArray()) {
				// Literal mask characters are inserted only while the text grows, so with mask
				// ##/## typing 1 then 2 yields 1 then 12/, and the loop ends once str runs out.
				if (m != '#' && str.length > old.length) {
					mascara += m
					continue
				}
				try {
					mascara += str[i]
				} catch (e: Exception) {
					break
				}
				++i
			}

			isUpdating = true
			this@addMaskTextWatcher.setText(mascara)
			this@addMaskTextWatcher.setSelection(mascara.length)
			onTextChanged.invoke(mascara)
		}

		override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

		override fun afterTextChanged(editable: Editable?) { }
	})
}

fun EditText.getUnmaskedText() =
	this.text.replace("[.]".toRegex(), "")
		.replace("[-]".toRegex(), "")
		.replace("[/]".toRegex(), "")
		.replace("[(]".toRegex(), "")
		.replace("[ ]".toRegex(), "")
		.replace("[:]".toRegex(), "")
		.replace("[)]".toRegex(), "")

fun EditText.getTextOrNull() = if (this.text.isNullOrEmpty()) null else this.text.toString()
