/*
 * A FrameLayout that inflates a layout holding a ChipGroup and fills it with Material chip views
 * built from a list of Chip descriptions. setChips replaces the list and rebuilds the group
 * through draw, which writes each built view's id back into its description and then checks the
 * first description marked selected. Clicking a chip stores that description's id in
 * selectedChipId. All chips share the two color state lists below.
 */
package io.solmetia.core.widgets.chipselector

import android.content.Context
import android.content.res.ColorStateList
import android.support.annotation.DrawableRes
import android.support.design.chip.ChipGroup
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.solmetia.core.R

class ChipSelectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    private var chips: MutableList<Chip> = mutableListOf()

    /**
     * Background is the first color when the chip is checked and the second otherwise.
     */
    private val chipBackgrounds = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        ),
        intArrayOf(
            ResourcesCompat.getColor(context.resources, R.color.solmetia_eclipse, context.theme),
            ResourcesCompat.getColor(context.resources, R.color.solmetia_white_smoke, context.theme)
        )
    )

    /**
     * The empty state array matches any state, so it must stay last; a disabled chip takes the
     * first color, every other chip the second.
     */
    private val chipTextColors = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf()
        ),
        intArrayOf(
            ResourcesCompat.getColor(context.resources, R.color.white, context.theme),
            ResourcesCompat.getColor(context.resources, R.color.solmetia_avocado, context.theme)
        )
    )

    /**
     * Written only by the click listener set in toView.
     */
    var selectedChipId: String? = null

    init {
        // Attached to this view, so R.id.group can be found with findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_chip_selector, this, true)
    }

    fun setChips(chips: List<Chip>) {
        this.chips = chips.toMutableList()
        draw()
    }

    private fun draw() {
        findViewById<ChipGroup>(R.id.group).removeAllViews()
        chips.forEach {
            // The lambda takes no parameter, so it refers to the forEach item and the clicked chip
            // reports its own id.
            val c = it.toView(context) { selectedChipId = it.id }
            findViewById<ChipGroup>(R.id.group).addView(c)
            // Read after addView, so it holds the id the view has once it is in the group.
            it.viewId = c.id
        }
        val group = findViewById<ChipGroup>(R.id.group)
        // Only the first selected description is checked; if none is selected, nothing is checked.
        chips.firstOrNull { it.selected }?.viewId?.also { group.check(it) }
    }

    /**
     * Inside apply, this@toView is the description and bare members belong to the new Material
     * chip.
     */
    private fun Chip.toView(context: Context, onChipSelected: () -> Unit): android.support.design.chip.Chip = android.support.design.chip.Chip(context).apply {
        setText(this@toView.text)
        isCheckable = true
        isClickable = true
        chipBackgroundColor = chipBackgrounds
        setTextColor(chipTextColors)
        checkedIcon = ResourcesCompat.getDrawable(context.resources, this@toView.checkedIcon, context.theme)
        // The close icon is shown only when a rightIcon resource is given.
        rightIcon?.also {
            isCloseIconVisible = true
            closeIconTint = chipTextColors
            closeIcon = ResourcesCompat.getDrawable(context.resources, it, context.theme)
        }
        setOnClickListener { onChipSelected() }
    }

    class Chip(
        val id: String?,
        @DrawableRes val checkedIcon: Int,
        val text: String,
        val selected: Boolean,
        @DrawableRes val rightIcon: Int? = null
    ) {
        /**
         * Null until draw builds the view for this description.
         */
        var viewId: Int? = null
    }
}
