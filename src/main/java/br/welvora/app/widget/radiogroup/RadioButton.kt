/*
 * A base card for RadioGroup items: the group sets onChecked and calls setChecked.
 */
package br.welvora.app.widget.radiogroup

import android.content.Context
import android.support.v7.widget.CardView

abstract class RadioButton(context: Context) : CardView(context) {
    abstract fun setChecked(checked: Boolean)
    abstract var onChecked: ((RadioButton, Boolean, Any) -> Unit)?
}
