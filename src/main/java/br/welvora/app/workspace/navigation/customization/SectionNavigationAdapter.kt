/*
 * Shows the chosen navigation sections as a reorderable list and serves as the
 * SectionTouchHelperAdapter target for drag moves. Pressing a row's drag handle passes its holder
 * to onDrag, and the remove button passes its section to onRemoveClicked. onMoveItem reorders the
 * backing list in place, then hands that same list to onItemsMoved.
 */
package br.welvora.app.workspace.navigation.customization

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.workspace.navigation.customization.helpers.SectionTouchHelperAdapter

import io.solmetia.core.data.Section

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_custom_section.view.*

class SectionNavigationAdapter : RecyclerView.Adapter<SectionNavigationAdapter.SectionViewHolder>(),
    SectionTouchHelperAdapter {

    inner class SectionViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        lateinit var section: Section

        /**
         * Listeners are attached once per holder and read section only when fired, so they follow
         * whichever section the holder last bound.
         */
        init {
            containerView.drag.setOnTouchListener { _, event: MotionEvent ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    onDrag?.invoke(this)
                }
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return@setOnTouchListener false
            }
            containerView.remove.setOnClickListener {
                onRemoveClicked?.invoke(section)
            }
        }

        fun bind(section: Section) {
            this.section = section

            containerView.icon.setImageResource(section.icon)
            containerView.title.setText(section.title)
        }
    }

    var onDrag: ((RecyclerView.ViewHolder) -> Unit)? = null
    var onRemoveClicked: ((Section) -> Unit)? = null
    var onItemsMoved: ((List<Section>) -> Unit)? = null

    // The setter keeps the caller's list object itself, and onMoveItem mutates it in place, so the
    // caller sees every reorder.
    var sections: MutableList<Section> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_section, parent, false)
        return SectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bind(sections[position])
    }

    override fun onMoveItem(from: Int, to: Int) {
        // Example: moving from 0 to 2 in [A,B,C,D] removes A to give [B,C,D], then inserts at
        // index 2 to give [B,C,A,D].
        val item = sections[from]
        sections.removeAt(from)
        sections.add(to, item)
        notifyItemMoved(from, to)
        onItemsMoved?.invoke(sections)
    }

    // Removal requests from the touch helper leave the list unchanged.
    override fun onRemoveItem(from: Int) {}
}
