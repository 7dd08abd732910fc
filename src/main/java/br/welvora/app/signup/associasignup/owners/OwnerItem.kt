/*
 * A checkbox row that shows one AisPerson's first and last name and reports check changes.
 * Assigning owner refreshes the name, and the listener set at construction passes the row itself,
 * its current owner and the new checked state to onChecked, which may be null.
 */
package br.welvora.app.signup.associasignup.owners

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.entities.signup.AisPerson

import kotlinx.android.synthetic.main.item_owner.view.*

class OwnerItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    var owner: AisPerson? = null
        set(value) {
            field = value
            updateOwner()
        }

    var onChecked: ((OwnerItem, AisPerson?, Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_owner, this, true)
        selected.setOnCheckedChangeListener { _, isChecked ->
            onChecked?.invoke(this, owner, isChecked)
        }
    }

    private fun updateOwner() {
        // A null owner leaves the name shown before unchanged.
        owner?.let {
            val fullName = "${it.firstName} ${it.lastName}"
            name.text = fullName
        }
    }

    fun isChecked(): Boolean =
            selected.isChecked

    fun setChecked(checked: Boolean) {
        selected.isChecked = checked
    }
}
