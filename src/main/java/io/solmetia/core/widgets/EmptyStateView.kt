/*
 * A FrameLayout that inflates an empty-state layout and shows a message in its text view. The
 * message comes from the XML text attribute at construction and can be replaced later through the
 * text property.
 */
package io.solmetia.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import io.solmetia.core.R
import kotlin.jvm.JvmOverloads

class EmptyStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var text: String = ""
        set(value) {
            field = value
            // The setter looks up the inflated child on every call, so it only works once init has
            // inflated the layout.
            findViewById<TextView>(R.id.emptyText).text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_empty_state, this,
                true)

        val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.EmptyStateView,
                0, 0
        )

        try {
            // A missing attribute gives null, which becomes an empty string so the setter always
            // receives a value.
            text = a.getString(R.styleable.EmptyStateView_text).orEmpty()
        } finally {
            a.recycle()
        }
    }
}
