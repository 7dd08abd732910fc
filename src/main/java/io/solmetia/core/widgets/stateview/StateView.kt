/*
 * A FrameLayout that inflates a layout holding an error view and an empty view, fills their texts
 * from XML attributes and starts hidden. Assigning state runs notifyStateChanged: ERROR or EMPTY
 * shows the matching child, hides the other and shows this view, while NONE hides the whole view.
 * The text setters look up their child view on each write, so they work at any time after
 * construction.
 */
package io.solmetia.core.widgets.stateview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import io.solmetia.core.R
import io.solmetia.core.extensions.setVisible
import io.solmetia.core.widgets.EmptyStateView
import io.solmetia.core.widgets.ErrorStateView

class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    var state: State = State.NONE
        set(value) {
            field = value
            notifyStateChanged()
        }

    var errorText: String = ""
        set(value) {
            field = value
            findViewById<ErrorStateView>(R.id.errorView).text = field
        }

    var emptyText: String = ""
        set(value) {
            field = value
            findViewById<EmptyStateView>(R.id.emptyView).text = field
        }

    init {
        // Inflation must come before the attribute reads below, because the errorText and
        // emptyText setters look up R.id.errorView and R.id.emptyView and would fail on an empty
        // layout.
        inflate(context, R.layout.view_state, this)

        // A missing attribute gives null from getString, which becomes "". The finally block
        // recycles the TypedArray even if a setter throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.StateView, 0, 0).apply {
            try {
                errorText = getString(R.styleable.StateView_errorText).orEmpty()
                emptyText = getString(R.styleable.StateView_emptyText).orEmpty()
            } finally {
                recycle()
            }
        }

        // The state initializer does not run its setter, so this line hides the view to match the
        // NONE default.
        visibility = View.GONE
    }

    private fun notifyStateChanged() {
        // NONE lands in else, which hides only this view and leaves the children's visibility as
        // it was.
        when (state) {
            State.ERROR -> {
                findViewById<ErrorStateView>(R.id.errorView).setVisible(true)
                findViewById<EmptyStateView>(R.id.emptyView).setVisible(false)
                setVisible(true)
            }
            State.EMPTY -> {
                findViewById<ErrorStateView>(R.id.errorView).setVisible(false)
                findViewById<EmptyStateView>(R.id.emptyView).setVisible(true)
                setVisible(true)
            }
            else -> {
                visibility = View.GONE
            }
        }
    }

}
