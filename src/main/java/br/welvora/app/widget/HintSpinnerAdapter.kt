/*
 * ArrayAdapter of strings whose last added item serves as a hint: getCount hides it and
 * getDropDownView colours it differently.
 */
package br.welvora.app.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import br.welvora.app.R

class HintSpinnerAdapter(context: Context, textViewResourceId: Int) :
    ArrayAdapter<String>(context, textViewResourceId) {

    override fun getDropDownView(
        position: Int, convertView: View?, parent: ViewGroup?
    ): View {

        val v = super.getDropDownView(position, convertView, parent)

        val tv = v as TextView

        // count is the reduced getCount(), so it equals the hint's index: with 3 options plus a
        // hint, count is 3 and position 3 is the hint.
        if (position == count) {
            tv.setTextColor(
                ContextCompat.getColor(context, R.color.solmetia_grey_100))
        } else {
            tv.setTextColor(
                ContextCompat.getColor(
                    context, R.color.solmetia_battleship_grey
                )
            )
        }

        return v

    }

    // The last item is used as the hint, so it is left out of the count
    override fun getCount(): Int {
        val count = super.getCount()

        // An empty adapter reports 0, not -1.
        return if (count > 0) count - 1 else count
    }
}
