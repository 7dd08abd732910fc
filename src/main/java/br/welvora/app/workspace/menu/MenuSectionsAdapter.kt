/*
 * Shows a list of sections in a RecyclerView as either plain header rows or tappable section rows.
 * getItemViewType picks the row kind from each section's icon. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder to that kind and fills it. Tapping a
 * section row logs an analytics event and opens SectionActivity_ with the bound section attached.
 */
package br.welvora.app.workspace.menu

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.workspace.section.SectionActivity_

import io.solmetia.core.data.Section
import io.solmetia.core.util.analytics.Tracker


class MenuSectionsAdapter(private val sections: List<Section>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These are the view type codes that getItemViewType returns and onCreateViewHolder
         * switches on, so both must stay in step.
         */
        const val HEADER = 0
        const val SECTION = 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = sections[position]
        // The casts hold only because onCreateViewHolder builds a HeaderViewHolder for HEADER and
        // a SectionViewHolder for every other type.
        if (holder.itemViewType == HEADER) {
            (holder as HeaderViewHolder).bind(section)
        } else {
            (holder as SectionViewHolder).bind(section)
        }
    }

    override fun getItemCount(): Int = sections.size

    // Sections without an icon are shown as headers
    override fun getItemViewType(position: Int): Int {
        return when (sections[position].icon) {
            // For example, a section whose icon is 0 becomes a HEADER row, and any nonzero
            // drawable id gives a SECTION row.
            0 -> HEADER
            else -> SECTION
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            HEADER -> {
                val view = inflater.inflate(R.layout.item_menu_header, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_menu_section, parent, false)
                SectionViewHolder(view)
            }
        }
    }

    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val icon: ImageView = itemView.findViewById(R.id.icon)

        /**
         * This is assigned in bind, and the click listener reads it. A tap before bind would throw
         * UninitializedPropertyAccessException.
         */
        lateinit var section: Section

        init {
            // The listener is attached once per holder and reads the current section field, so it
            // follows whatever section the recycled holder was last bound to.
            itemView.setOnClickListener {
                Tracker.logEvent("menu_click",
                        Pair("feature", section.name.toLowerCase()))
                val intent = Intent(itemView.context, SectionActivity_::class.java)
                // The receiver must read it under the key "SECTION".
                intent.putExtra("SECTION", section)
                itemView.context.startActivity(intent)
            }
        }

        fun bind(section: Section) {
            this.section = section
            this.title.text = itemView.context.getString(section.title)
            this.icon.setImageResource(section.icon)
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header: TextView = itemView.findViewById(R.id.header)
        lateinit var section: Section

        fun bind(section: Section) {
            this.section = section
            this.header.text = itemView.context.getString(section.title)
        }

    }
}
