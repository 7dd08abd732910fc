/*
 * Edits a labeled, growing list of text values, each held in a ProfileFieldView, with an add row
 * that appends blank entries. Setup inflates the layout, reads the label, phone flag and hint from
 * XML attributes and applies them to primaryItem, and phone() and the hint give each later entry
 * the same setup. addItem fills primaryItem while it is empty and otherwise appends a removable
 * entry. getValues and isValid read values back from list, and editable switches the entries and
 * the add row on or off together.
 */
package br.welvora.app.widget

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.welvora.app.R
import kotlinx.android.synthetic.main.view_multiple_field.view.*

class MultipleFieldView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Read when an entry is created, so a change affects only entries added afterwards.
    var formatPhone = false
    var hint: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_multiple_field, this, true)

        // Attributes are read by styleable index, and the TypedArray must be recycled, hence the
        // finally block.
        val arr = context.theme.obtainStyledAttributes(
                attrs, R.styleable.MultipleFieldView, 0, 0
        )

        try {
            label.text = arr.getString(2)
            formatPhone = arr.getBoolean(0, false)
            // Runs after formatPhone is read, so primaryItem gets the phone setup when the flag is
            // set.
            phone(primaryItem)
            hint = arr.getString(1)
            hint?.let { primaryItem.setHint(it) }
        } finally {
            arr.recycle()
        }

        add.setOnClickListener { addEmptyItem() }
    }

    fun addItem(value: String) {
        // With values [a, b] and primaryItem empty, a goes into primaryItem and b into a new row.
        if (primaryItem.value.isEmpty()) {
            primaryItem.value = value
        } else {
            val item = ProfileFieldView(context)
            // Each added row removes itself from list when its clear action is used.
            item.onClearClicked = { list.removeView(it) }
            item.value = value
            hint?.let { item.setHint(it) }
            phone(item)
            list.addView(item)
        }
    }

    fun addEmptyItem() {
        val item = ProfileFieldView(context)
        item.onClearClicked = { list.removeView(it) }
        item.value = ""
        hint?.let { item.setHint(it) }
        phone(item)

        list.addView(item)
    }

    private fun phone(fieldView: ProfileFieldView) {
        if (formatPhone) {
            fieldView.enablePhoneNumberFormatting()
            fieldView.setInputType(InputType.TYPE_CLASS_PHONE)
        }
    }

    fun getValues(): List<String> {
        val values = ArrayList<String>()
        (0 until list.childCount).forEach {
            val view = list.getChildAt(it)
            if (view is ProfileFieldView) values.add(view.value)
        }
        return values
    }

    fun isValid(): Boolean {
        // One empty value makes the whole view invalid, and with no entries the result is true.
        getValues().forEach { if (it.isEmpty()) return false }
        return true
    }

    // Hides the clear action of that entry. An out-of-range index or a child that is not an entry
    // is ignored.
    fun lock(index: Int) {
        (list.getChildAt(index) as? ProfileFieldView)?.hideClear()
    }

    var editable: Boolean = true
        set(value) {
            field = value
            // setActionEnabled runs once for each child, so with no children the add row keeps its
            // previous state.
            for (x in 0..(list.childCount - 1)) {
                val item: View? = list.getChildAt(x)
                if (item is ProfileFieldView) item.getEditText()?.isEnabled = value
                setActionEnabled(value)
            }
        }

    private fun setActionEnabled(value: Boolean) {
        try {
            // Expects the icon as the first child and the label as the second. Any other layout
            // throws and is handled by the catch.
            val imageView = (add.getChildAt(0) as ImageView)
            val textView = (add.getChildAt(1) as TextView)
            when (value) {
                true -> {
                    add.setOnClickListener { addEmptyItem() }
                    imageView.setColorFilter(ContextCompat.getColor(context, R.color.solmetia_avocado), PorterDuff.Mode.MULTIPLY)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.solmetia_avocado))
                }
                false -> {
                    add.setOnClickListener(null)
                    imageView.setColorFilter(ContextCompat.getColor(context, R.color.solmetia_avocado_light), PorterDuff.Mode.MULTIPLY)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.solmetia_avocado_light))
                }
            }
        } catch (exception: Exception) {
            // Without the expected icon and label children, show or hide the whole add row instead
            add.visibility = if (value) View.VISIBLE else View.GONE
        }
    }

}
