/*
 * Shows one user group as a list of unit-picker rows and records which properties the user has
 * chosen for it. Each AddUnitView row reports a selection or a clear back through callbacks that
 * update selectedUnits and fire onUnitAdded. The hosting screen reads the choices through
 * getRoles. It can preload earlier choices with addUnits, which expects the single empty row
 * created at construction to still be the first child.
 */
package br.welvora.app.resident.add.units

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import br.welvora.app.R

import io.solmetia.core.data.RoleJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserGroupJson
import io.solmetia.core.data.UserPropertyJson

import kotlinx.android.synthetic.main.view_group_units.view.*

class GroupUnitsView @JvmOverloads constructor(
        context: Context, val group: UserGroupJson, val properties: List<UserPropertyJson>,
        val readOnly: Boolean, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // Fired after any selection, and after clearing a row that held a unit; clearing a row with
    // nothing selected stays silent.
    var onUnitAdded: (() -> Unit)? = null
    var selectedUnits = mutableListOf<UserPropertyJson>()

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_group_units, this, true)

        groupName.text = group.name
        add(null)
        add.setOnClickListener { add(null) }

        if (readOnly) {
            add.visibility = View.GONE
            locked.visibility = View.VISIBLE
        }
    }

    // The candidates are properties minus the units selected when this row is built; rows made
    // earlier keep their own lists.
    private fun add(unit: UserPropertyJson?) {
        val filtered = properties.toMutableList()
        filtered.removeAll(selectedUnits)

        val addUnitView = AddUnitView(context, filtered, readOnly)
        addUnitView.onSelected = {
            unit -> selectedUnits.add(unit)
            onUnitAdded?.invoke()
        }
        addUnitView.onClear = { view, unit ->
            units.removeView(view)
            if (unit != null) {
                selectedUnits.remove(unit)
                onUnitAdded?.invoke()
            }
        }
        if (unit != null) {
            addUnitView.select(unit)
        }

        units.addView(addUnitView)
    }

    // Builds one role per selected unit, each carrying this group's id and the current condo id;
    // with no selections the list is empty.
    fun getRoles(): List<RoleJson> {
        val condoId = UserContext.get(context).currentCondo.id
        val roles = mutableListOf<RoleJson>()

        selectedUnits.forEach {
            roles.add(RoleJson().apply {
                this.groupId = group.id
                this.condo_id = condoId
                this.prop_id = it.id
            })
        }

        return roles
    }

    fun addUnits(ids: List<String>) {
        // drop the empty row created in init
        units.removeViewAt(0)

        ids.forEach {
            // first throws NoSuchElementException if no property has this id.
            val prop = properties.first { prop -> prop.id == it }
            selectedUnits.add(prop)
            add(prop)
        }
    }
}
