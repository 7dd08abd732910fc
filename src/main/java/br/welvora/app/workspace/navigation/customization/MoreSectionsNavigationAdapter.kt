/*
 * Lists sections that can still be added, inflating one row with icon, title and add button per
 * section. The owner sets sections, full and onAddClicked. While full is true, the add button is
 * tinted grey and ignores taps. Otherwise it tints the button avocado and hands the row's section
 * to onAddClicked.
 */
package br.welvora.app.workspace.navigation.customization

import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R

import io.solmetia.core.data.Section

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_custom_section_more.view.*

class MoreSectionsNavigationAdapter : RecyclerView.Adapter<MoreSectionsNavigationAdapter.SectionViewHolder>() {

    inner class SectionViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        lateinit var section: Section

        fun bind(section: Section) {
            this.section = section

            containerView.icon.setImageResource(section.icon)
            containerView.title.setText(section.title)

            // full is read when the row is bound, so the tint shows its value at the last bind,
            // while the click handler below checks it again on every tap.
            val addColor = if (full) R.color.solmetia_grey_300 else R.color.solmetia_avocado

            containerView.add.setColorFilter(ContextCompat.getColor(containerView.context, addColor), PorterDuff.Mode.SRC_IN)
            containerView.add.setOnClickListener {
                if (full)
                    return@setOnClickListener
                // Reads the holder's section field, so a recycled row reports the section it was
                // most recently bound to.
                onAddClicked?.invoke(this.section)
            }
        }
    }

    var sections: List<Section> = emptyList()
        set(value) {
            // Assigning a new list rebinds every visible row through notifyDataSetChanged.
            field = value
            notifyDataSetChanged()
        }

    var full = false
    var onAddClicked: ((Section) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_section_more, parent, false)
        return SectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bind(sections[position])
    }
}
