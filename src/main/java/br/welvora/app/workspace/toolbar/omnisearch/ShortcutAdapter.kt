/*
 * Shows a list of ShortcutType entries as rows with a label and an icon, and opens the entry's
 * target activity when a row is tapped. Assigning shortcuts replaces the list and redraws it. Each
 * view holder stores the last entry bound to it, so its single click listener, set once at
 * creation, acts on whatever row the holder currently shows after recycling. contextScreen becomes
 * the analytics event name for every tap.
 */
package br.welvora.app.workspace.toolbar.omnisearch

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent

import br.welvora.app.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_shortcut.view.*

import io.solmetia.core.util.analytics.Tracker

class ShortcutAdapter(val contextScreen: String): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only reassignment calls notifyDataSetChanged. Mutating the list in place does not refresh
     * the view.
     */
    var shortcuts: List<ShortcutType> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ShortcutViewHolder. Adding
        // another view type would break it.
        val viewHolder = holder as ShortcutViewHolder
        viewHolder.bind(shortcuts[position])
    }

    override fun getItemCount(): Int {
        return shortcuts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_shortcut, parent, false)
        return ShortcutViewHolder(v)
    }

    inner class ShortcutViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Set by bind before the row is shown. A click on a holder that was never bound would
         * throw.
         */
        lateinit var shortcut: ShortcutType
        init {
            containerView.shortcutRoot.setOnClickListener {
                Tracker.logEvent(contextScreen,
                        Pair("feature", "omni"),
                        Pair("shortcut_feature", shortcut.section ?: shortcut))
                // A bare intent with no extras, started from the row view's context.
                val intent = Intent(containerView.context, shortcut.target)
                containerView.context.startActivity(intent)
            }
        }

        fun bind(shortcut: ShortcutType) {
            this.shortcut = shortcut
            containerView.title.text = containerView.context.getString(shortcut.label)
            containerView.icon.setImageResource(shortcut.icon)
        }
    }

}
