/*
 * Bottom sheet dialog that lists action rows. Callers queue cells with addCell, and onViewCreated
 * turns each one into an ActionBottomSheetCell in insertion order. Each row's action is wrapped so
 * that a tap logs a tracking event when feature is set, runs the caller's action and then
 * dismisses the sheet. replaceCell and removeCell change the shown layout, so they need the view
 * to exist.
 */
package br.welvora.app.widget.bottomsheet

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import br.welvora.app.R
import io.solmetia.core.data.Section
import io.solmetia.core.util.analytics.Tracker

class ActionsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(): ActionsBottomSheet {
            return ActionsBottomSheet()
        }
    }

    var feature: Section? = null

    private val cells = ArrayList<Cell>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // cells is read only here, so cells added after the view exists do not appear until the
        // view is created again.
        for (cell in cells) {
            view!!.findViewById<LinearLayout>(R.id.list).addView(cell.toActionCell(context!!))
        }
    }

    fun addCell(icon: Int, label: String, action: () -> Unit) {
        cells.add(createCell(icon, label, action))
    }

    fun replaceCell(index: Int, icon: Int, label: String, action: () -> Unit) {
        cells[index] = createCell(icon, label, action)
        // index must be valid in both cells and the list layout. The old row is removed and the
        // new row is inserted at the same position.
        view!!.findViewById<LinearLayout>(R.id.list).removeViewAt(index)
        view!!.findViewById<LinearLayout>(R.id.list).addView(cells[index].toActionCell(context!!),
            index)
    }

    fun removeCell(index: Int) {
        view!!.findViewById<LinearLayout>(R.id.list).removeViewAt(index)
    }

    private fun createCell(icon: Int, label: String, action: () -> Unit) = Cell(icon, label) {
        feature?.let { Tracker.logEvent("bottom_sheet_item_click", Tracker.feature(it)) }
        action.invoke()
        dismiss()
    }

    inner class Cell(val icon: Int, val label: String, val action: () -> Unit) {

        fun toActionCell(context: Context) = ActionBottomSheetCell(context, icon, label, action)
    }
}
