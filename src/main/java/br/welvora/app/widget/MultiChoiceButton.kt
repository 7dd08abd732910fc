/*
 * Shows a headline above four tappable text options and keeps one option highlighted as the chosen
 * value. Each option's click goes through the selected setter, which resets all four views, stores
 * the option, highlights the matching view and then calls onValueChange. getSelectedText returns
 * the label that setOptions gave the stored option.
 */
package br.welvora.app.widget

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.widget.MultiChoiceButton.Option.*
import kotlinx.android.synthetic.main.view_multi_choice_button.view.*

class MultiChoiceButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Each constant maps to one option view, in the same order, in both the selected setter and
    // getSelectedText, so a new constant needs a branch in each.
    enum class Option {
        FIRST, SECOND, THIRD, FOURTH
    }

    // Takes no arguments, so a listener reads selected or getSelectedText to learn the new choice.
    var onValueChange: (() -> Unit)? = null
    // Defaults to FIRST, but no option is highlighted until selected is first set.
    var selected = Option.FIRST
        set(option) {
            // Clearing first ensures that only the view styled below stays highlighted.
            clearStyles()
            field = option
            when (option) {
                FIRST -> style(firstOption)
                SECOND -> style(secondOption)
                THIRD -> style(thirdOption)
                FOURTH -> style(fourthOption)
            }
            // Listeners run after the new option is stored, so reading `selected` inside them gives
            // the new option. They also run when the same option is picked again.
            onValueChange?.invoke()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_multi_choice_button, this, true)

        // Taps go through the setter, so they restyle the views and notify listeners just as an
        // assignment in code does.
        firstOption.setOnClickListener { selected = Option.FIRST }
        secondOption.setOnClickListener { selected = Option.SECOND }
        thirdOption.setOnClickListener { selected = Option.THIRD }
        fourthOption.setOnClickListener { selected = Option.FOURTH }
    }

    fun setHeadline(label: String) {
        headline.text = label
    }

    fun setOptions(first: String, second: String, third: String, fourth: String) {
        firstOption.text = first
        secondOption.text = second
        thirdOption.text = third
        fourthOption.text = fourth
    }

    fun getSelectedText() = when (selected) {
        FIRST -> firstOption.text.toString()
        SECOND -> secondOption.text.toString()
        THIRD -> thirdOption.text.toString()
        FOURTH -> fourthOption.text.toString()
    }

    fun style(view: TextView) {
        view.setBackgroundResource(R.drawable.solmetia_btngroup_primary)
        view.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
    }

    // Background resource 0 removes the highlight background from all four options and puts back
    // the avocado text colour, whichever option was highlighted.
    fun clearStyles() {
        firstOption.setBackgroundResource(0)
        firstOption.setTextColor(ResourcesCompat.getColor(resources, R.color.solmetia_avocado, null))
        secondOption.setBackgroundResource(0)
        secondOption.setTextColor(ResourcesCompat.getColor(resources, R.color.solmetia_avocado, null))
        thirdOption.setBackgroundResource(0)
        thirdOption.setTextColor(ResourcesCompat.getColor(resources, R.color.solmetia_avocado, null))
        fourthOption.setBackgroundResource(0)
        fourthOption.setTextColor(ResourcesCompat.getColor(resources, R.color.solmetia_avocado, null))
    }
}
