/*
 * A row view for choosing one unit from the given property list through an adapter-backed units
 * field. A tap on an item, or a call to select, stores selectedUnit and swaps the input area for a
 * label showing that unit's fineDescription. Callers set onSelected, which fires only on taps, and
 * onClear, which receives this view and the current selection. readOnly hides the clear button.
 */
package br.welvora.app.resident.add.units

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import br.welvora.app.R

import io.solmetia.core.data.UserPropertyJson

import kotlinx.android.synthetic.main.view_add_unit.view.*

class AddUnitView @JvmOverloads constructor(
        context: Context,
        val properties: List<UserPropertyJson>,
        val readOnly: Boolean,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    // This stays null until a unit is tapped or passed to select. transform needs it to be
    // non-null.
    var selectedUnit: UserPropertyJson? = null

    var onSelected: ((UserPropertyJson) -> Unit)? = null
    var onClear: ((AddUnitView, UserPropertyJson?) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_add_unit, this, true)

        val spinnerArrayAdapter = ArrayAdapter(context, R.layout.spinner_item, properties)

        units.setAdapter(spinnerArrayAdapter)
        // The view does not reset itself when clear is pressed. It only reports itself and the
        // selection, which may still be null, so onClear must do the reset or removal.
        clear.setOnClickListener {
            onClear?.invoke(this, selectedUnit)
        }

        // The tapped item is read from the adapter position, then onSelected is called before the
        // display switches.
        units.setOnItemClickListener { adapterView, view, i, l ->
            selectedUnit = (adapterView.getItemAtPosition(i) as UserPropertyJson)
            selectedUnit?.let {
                onSelected?.invoke(it)
                transform()
            }
        }
        if(readOnly) { clear.visibility = View.GONE }
    }

    // This sets the unit from code and switches the display without firing onSelected.
    fun select(unit: UserPropertyJson) {
        selectedUnit = unit
        transform()
    }

    // Swaps the unit input for the display of the chosen unit
    private fun transform() {
        // Both callers set selectedUnit first, which the line that follows relies on.
        inform.visibility = View.GONE
        selected.visibility = View.VISIBLE
        unitName.text = selectedUnit!!.fineDescription
    }

}
