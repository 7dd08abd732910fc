/*
 * Shows discussions as rows in a RecyclerView, filling each inflated item_forum row with the
 * title, short-formatted update date, comment count and category. Callers append pages with add,
 * which reports only the inserted range, and reset the list with clear, which triggers a full
 * refresh. Row taps go to onItemClick with the discussion last bound to that holder.
 */
package br.welvora.app.forum.list

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.entities.discussion.DiscussionJson

import io.solmetia.core.util.short_

import kotlinx.android.extensions.LayoutContainer

class ForumAdapter : RecyclerView.Adapter<ForumAdapter.ForumViewHolder>() {

    private var items: MutableList<DiscussionJson> = mutableListOf()

    var onItemClick: ((forum: DiscussionJson) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForumViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_forum, parent, false)
        return ForumViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ForumViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * New items go after the existing rows, so with 10 rows and 5 new ones this reports an insert
     * at position 10 with count 5.
     */
    fun add(items: List<DiscussionJson>) {
        val oldSize = this.items.size
        this.items.addAll(items)
        this.notifyItemRangeInserted(oldSize, items.size)
    }

    fun clear() {
        // Removing every element of the list from itself empties it, so the full-change
        // notification is used.
        this.items.removeAll(items)
        this.notifyDataSetChanged()
    }

    inner class ForumViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Set by bind, so the click listener always reads the discussion currently shown in this
         * recycled row.
         */
        lateinit var forum: DiscussionJson

        init {
            // The listener is attached once per holder and reads onItemClick at tap time, so a
            // null callback means taps are ignored.
            containerView.setOnClickListener {
                onItemClick?.invoke(forum)
            }
        }

        fun bind(forum: DiscussionJson) {
            this.forum = forum

            containerView.findViewById<TextView>(R.id.title).text = forum.title
            containerView.findViewById<TextView>(R.id.date).text = forum.updateDate.short_()
            containerView.findViewById<TextView>(R.id.count).text = forum.commentsCount.toString()
            containerView.findViewById<TextView>(R.id.category).text = forum.discussionCategory.toString()
        }
    }
}
