/*
 * Renders one category as a selectable row inside the radio-group widget. The inflated layout
 * supplies the name, a select button, a card and a current marker. Clicking the card or calling
 * setChecked changes the select button, and its change listener then reports this view, the new
 * state and the category through onChecked.
 */
package br.welvora.app.requests.detail.changecategory

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import br.welvora.app.R
import br.welvora.app.rest.entities.discussion.trustee.category.Category
import br.welvora.app.widget.radiogroup.RadioButton

import kotlinx.android.synthetic.main.item_select_category.view.*

@SuppressLint("ViewConstructor")
class CategoryItem @JvmOverloads constructor(context: Context, val category: Category, hideCurrent: Boolean, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RadioButton(context) {
    override var onChecked: ((RadioButton, Boolean, Any) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_select_category, this, true)
        buildView()
        // The current marker stays visible only when hideCurrent is false.
        if (hideCurrent) this.current.visibility = View.GONE
    }

    private fun buildView() {
        name.text = category.name

        select.setOnCheckedChangeListener { _, checked ->
            onChecked?.invoke(this, checked, category)
        }

        card.setOnClickListener { select.isChecked = true }


    }

    override fun setChecked(checked: Boolean) {
        select.isChecked = checked
    }
}
