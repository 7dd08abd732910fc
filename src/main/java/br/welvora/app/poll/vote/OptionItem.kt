/*
 * Shows one poll option as a card with a radio button, a description and an optional results line,
 * and recolors the text when the option is checked. Any check change runs the onChecked callback
 * with this item, its option and the new state. The change can come from the radio itself, a tap
 * on the card, or setChecked. Calling disable hides and disables the radio and makes a card tap
 * run only the given action.
 */
package br.welvora.app.poll.vote

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.poll.PollOptionJson

class OptionItem @JvmOverloads constructor(option:PollOptionJson, context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Set by the owner to learn of check changes; while it is null, a change only recolors the
     * text.
     */
    var onChecked: ((OptionItem, PollOptionJson, Boolean)->Unit)? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.item_poll_option, this, true)
        findViewById<TextView>(R.id.description).text = option.text
        // A vote count of -1 hides the details line
        if (option.voteCount != null && option.voteCount!! == -1) {
            findViewById<TextView>(R.id.details).visibility = View.GONE
        } else {
            // Any other count, including null, shows the percentage followed by the lowercased
            // vote-count description in parentheses.
            findViewById<TextView>(R.id.details).text = "${option.percentage} (${option.getVoteCountDescription(getContext()).toLowerCase()})"
        }
        findViewById<RadioButton>(R.id.select).setOnCheckedChangeListener { _, isChecked ->
            changeSelectedColor(isChecked)
            onChecked?.invoke(this, option, isChecked)
        }

        findViewById<CardView>(R.id.card).setOnClickListener {
            // A card tap only ever checks the option, so tapping an option that is already
            // selected changes nothing and fires no callback.
            findViewById<RadioButton>(R.id.select).isChecked = true
        }
    }

    private fun changeSelectedColor(isChecked: Boolean) {
        if (isChecked) {
            findViewById<TextView>(R.id.description).setTextColor(ContextCompat.getColor(context, R.color.solmetia_avocado))
            findViewById<TextView>(R.id.details).setTextColor(ContextCompat.getColor(context, R.color.solmetia_avocado))
        } else {
            findViewById<TextView>(R.id.description).setTextColor(ContextCompat.getColor(context, R.color.solmetia_battleship_grey_light))
            findViewById<TextView>(R.id.details).setTextColor(ContextCompat.getColor(context, R.color.solmetia_battleship_grey))
        }
    }

    fun isChecked() = findViewById<RadioButton>(R.id.select).isChecked

    fun setChecked(checked: Boolean) {
        findViewById<RadioButton>(R.id.select).isChecked = checked
    }

    fun disable(onClick: () -> Unit) {
        findViewById<RadioButton>(R.id.select).isEnabled = false
        findViewById<RadioButton>(R.id.select).visibility = View.GONE
        findViewById<CardView>(R.id.card).setOnClickListener {
            onClick()
        }
    }
}
