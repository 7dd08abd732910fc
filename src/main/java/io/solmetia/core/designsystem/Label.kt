/*
 * Compound view that inflates its layout into itself and fills it from XML attributes: the text
 * attribute goes to the label, and the optional view is shown only when the optional flag is set,
 * which defaults to false and leaves it GONE.
 */
package io.solmetia.core.designsystem

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.solmetia.core.R
import io.solmetia.core.extensions.setTextFromHtml

class Label  @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

	init {
		LayoutInflater.from(context).inflate(R.layout.tds_label, this, true)
		val array = context.theme.obtainStyledAttributes(attrs, R.styleable.TDSLabel, 0, 0)
		try {
			findViewById<TextView>(R.id.label).setTextFromHtml(array.getString(R.styleable.TDSLabel_text))
			findViewById<TextView>(R.id.optional).visibility = if (array.getBoolean(R.styleable.TDSLabel_optional, false)) View.VISIBLE else View.GONE
		} finally {
			// Runs in finally so the typed array is released even when setting the text throws.
			array.recycle()
		}
	}
}
