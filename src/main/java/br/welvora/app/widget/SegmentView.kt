/*
 * Shows two radio buttons, primary and secondary, from an inflated layout and lets callers set
 * their labels and click listeners. The selected property records which button is active, checking
 * that one and unchecking the other.
 */
package br.welvora.app.widget

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import br.welvora.app.R

class SegmentView : LinearLayout {

    /**
     * The initial PRIMARY value does not run the setter, so the button states come from the layout
     * until the first assignment. Clicks handled through the listeners below leave this field
     * unchanged.
     */
    var selected: ActionView = ActionView.PRIMARY
        set(value) {
            field = value
            if (value == ActionView.PRIMARY) {
                findViewById<RadioButton>(R.id.actionPrimary).isChecked = true
                findViewById<RadioButton>(R.id.actionSecondary).isChecked = false
            } else {
                findViewById<RadioButton>(R.id.actionPrimary).isChecked = false
                findViewById<RadioButton>(R.id.actionSecondary).isChecked = true
            }
        }

    enum class ActionView {
        PRIMARY, SECONDARY
    }

    /**
     * The first two constructors chain to the three-argument one, which inflates the layout. The
     * API 21 constructor inflates on its own, so each path builds the children exactly once.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_segment, this, true)
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_segment, this, true)
    }

    fun setActionPrimaryText(text: String) {
        findViewById<RadioButton>(R.id.actionPrimary).text = text
    }

    fun setActionSecondaryText(text: String) {
        findViewById<RadioButton>(R.id.actionSecondary).text = text
    }

    /**
     * Replaces any earlier click listener on the primary button, since a view holds only one click
     * listener.
     */
    fun setActionPrimary(listener: View.OnClickListener) {
        findViewById<RadioButton>(R.id.actionPrimary).setOnClickListener(listener)
    }

    fun setActionSecondary(listener: View.OnClickListener) {
        findViewById<RadioButton>(R.id.actionSecondary).setOnClickListener(listener)
    }
}
