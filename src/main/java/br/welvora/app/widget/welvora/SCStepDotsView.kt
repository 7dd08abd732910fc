/*
 * Draws a row of connector dots whose backgrounds follow a three-value state. Each constructor
 * inflates the layout and looks up the dot container, and every assignment to state repaints every
 * child of that container.
 */
package br.welvora.app.widget.welvora

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import br.welvora.app.R

class SCStepDotsView : LinearLayout {

    private lateinit var dots: LinearLayout

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Starts as INACTIVE without running the setter, so the dots keep their inflated look until
     * the first assignment.
     */
    var state = States.INACTIVE
        set(value) {
            field = value
            setColor(state)
        }

    val isActive get() = state == States.ACTIVE

    private fun init() {
        inflate(context, R.layout.view_step_dots, this)
        dots = findViewById(R.id.dots)
    }

    enum class States {
        ACTIVE, INACTIVE, DISABLED
    }

    private fun setColor(state: States) {
        val background = when (state) {
            States.ACTIVE -> R.drawable.step_dot_active
            States.INACTIVE -> R.drawable.step_dot_inactive
            States.DISABLED -> R.drawable.step_dot_disabled


        }
        // Applies the same drawable to each child, so any number of dots in the layout follows the
        // state.
        for (i in 0 until dots.childCount) {
            dots.getChildAt(i).setBackgroundResource(background)
        }

    }

}
