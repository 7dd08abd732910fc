/*
 * A single tappable row for a bottom sheet. It inflates the cell layout, sets an icon from a
 * drawable resource id and a text label, and runs the given action when the root layout is
 * clicked.
 */
package br.welvora.app.widget.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.welvora.app.R

class ActionBottomSheetCell @JvmOverloads constructor(
    context: Context,
    icon: Int,
    label: String,
    action: () -> Unit,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_sheet_cell, this, true)

        val cellIconImageView: ImageView = findViewById(R.id.cellIcon)
        // icon must be a drawable resource id that setImageResource can load.
        cellIconImageView.setImageResource(icon)

        val cellLabelTextView: TextView = findViewById(R.id.cellLabel)
        cellLabelTextView.setText(label)

        val rootLayout: LinearLayout = findViewById(R.id.root)
        rootLayout.setOnClickListener { action.invoke() }
    }
}
