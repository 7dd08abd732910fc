/*
 * Lists who has seen an item, with an optional last-edit label row placed among the viewers by
 * date. setViewers merges the label in and orders entries newest first. getItemViewType reads each
 * entry's editLabel flag, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * passes the same entry to that holder.
 */
package io.solmetia.core.widgets.seenby

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.solmetia.core.R
import io.solmetia.core.data.viewers.Viewer
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.util.Time
import java.util.Date
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_last_editing.*
import kotlinx.android.synthetic.main.item_seen_by.*

class SeenByAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // These are the view type codes returned by getItemViewType; any type other than LABEL builds
    // a viewer row.
    companion object {
        const val VIEWER = 1
        const val LABEL = 2
    }

    // Holds the entries as last passed to setViewers, label included, or an empty list after
    // clear; adapter positions index directly into it.
    private var viewers: List<Viewer> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == LABEL) {
            LastEditViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_last_editing, parent, false)
            )
        } else {
            SeenByViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_seen_by, parent, false)
            )
        }

    override fun getItemCount() = viewers.size

    // The holder type follows getItemViewType for the same position, so each branch receives the
    // kind of entry it expects.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        val viewer = viewers[index]

        if (holder is SeenByViewHolder) {
            holder.bind(viewer)
        } else if (holder is LastEditViewHolder) {
            holder.bind(viewer)
        }
    }

    override fun getItemViewType(position: Int): Int =
        if (viewers[position].editLabel) LABEL else VIEWER

    // Changes the caller's list in place. With viewer dates 100 and 300, lastEdit 200 gives 300,
    // label, 100, while lastEdit 50 leaves the label last, so it is dropped; an empty list also
    // ends empty.
    fun setViewers(viewers: MutableList<Viewer>, lastEdit: Date?) {
        lastEdit?.let {
            // Insert last editing viewer
            viewers.add(Viewer(date = it.time, editLabel = true))

            // Sort if multiple viewers
            if (viewers.size > 1) viewers.sortBy { it.date }

            // Reverse so the most recent entries come first
            viewers.reverse()

            // If the label is the oldest entry, remove it
            if (viewers.last().editLabel) {
                viewers.removeAt(viewers.lastIndex)
            }
        }

        this.viewers = viewers
        notifyItemRangeInserted(0, this.viewers.size)
    }

    fun clear() {
        // Swaps in a new empty list and leaves the list given to setViewers untouched.
        viewers = ArrayList()
        notifyDataSetChanged()
    }

    inner class SeenByViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * This is set on every bind, and reading it before the first bind throws, as with any
         * lateinit property.
         */
        lateinit var viewer: Viewer

        fun bind(viewer: Viewer) {
            this.viewer = viewer

            date.text = Time.getTimeDiff(containerView.context, Date(viewer.date))
            title.text = viewer.user?.toString().orEmpty()

            var description = ""
            // With no user, the subtitle and picture are cleared.
            if (viewer.user == null) {
                subtitle.visibility = View.GONE
                picture.setImageDrawable(null)
            }
            // One property shows its own description and several show a fixed string; none leaves
            // the description blank, which hides the subtitle.
            viewer.user?.let { user ->
                description = when {
                    user.properties.size > 1 -> containerView.context.getString(R.string.multiple_properties)
                    user.properties.size == 1 -> user.properties.first().fineDescription
                    else -> ""
                }

                if (description.isBlank()) {
                    subtitle.visibility = View.GONE
                } else {
                    subtitle.visibility = View.VISIBLE
                    subtitle.text = description
                }

                picture.loadCircleImage(containerView.context, user.pictureUrl, true)
            }
        }
    }

    // This holder is bound for entries whose editLabel is set, and only the entry's date is used.
    inner class LastEditViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(viewer: Viewer) {
            lastEdit.text = Time.getTimeDiff(containerView.context, viewer.date)
        }
    }
}
