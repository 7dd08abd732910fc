/*
 * Card for one of a resident's properties, showing its description and its delinquency status,
 * with a button that flips that status. seeDelinquency hides the status icon and text, and
 * setDelinquency hides the toggle button and its divider. A tap flips inDebit on the given
 * property object itself, passes that object to onSetStatus and then redraws the labels from the
 * new value.
 */
package br.welvora.app.resident.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.welvora.app.R
import io.solmetia.core.data.UserPropertyJson

class ResidentUnitView @JvmOverloads constructor(context: Context,
                                                 private val property: UserPropertyJson,
                                                 private val seeDelinquency: Boolean,
                                                 private val setDelinquency: Boolean,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The owner sets this after construction; while it is null a tap still flips and redraws the
     * card but notifies no one.
     */
    var onSetStatus: ((property: UserPropertyJson) -> Unit)? = null

    init {
        inflate(context, R.layout.unit_card, this)
        findViewById<TextView>(R.id.description).text = property.fine_description
        // Runs once here so the labels match the initial inDebit value before any tap.
        setStatusStyle()
        findViewById<TextView>(R.id.setStatus).setOnClickListener {
            property.inDebit = !property.inDebit
            // The listener sees the value after the flip; for example, tapping a compliant unit
            // passes it with inDebit already true.
            onSetStatus?.invoke(property)
            setStatusStyle()
        }
        if(!seeDelinquency) {
            findViewById<ImageView>(R.id.statusImg).visibility = View.GONE
            findViewById<TextView>(R.id.statusText).visibility = View.GONE
        }
        if(!setDelinquency) {
            findViewById<TextView>(R.id.setStatus).visibility = View.GONE
            findViewById<View>(R.id.divider).visibility = View.GONE
        }
    }

    /**
     * The button always offers the opposite state: a delinquent unit shows "set as compliant", and
     * a compliant unit shows "set as delinquent".
     */
    private fun setStatusStyle() {
        if(property.inDebit) {
            findViewById<ImageView>(R.id.statusImg).setImageResource(R.drawable.ic_delinquent)
            findViewById<TextView>(R.id.statusText).text = context.getText(R.string.delinquent)
            findViewById<TextView>(R.id.setStatus).text = context.getText(R.string.set_as_compliant)
        } else {
            findViewById<ImageView>(R.id.statusImg).setImageResource(R.drawable.ic_compliant)
            findViewById<TextView>(R.id.statusText).text = context.getText(R.string.compliant)
            findViewById<TextView>(R.id.setStatus).text = context.getText(R.string.set_as_delinquent)
        }
    }
}
