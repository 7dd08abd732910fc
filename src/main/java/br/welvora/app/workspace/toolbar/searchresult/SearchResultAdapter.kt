/*
 * Shows search result shortcuts in a RecyclerView with four row layouts, chosen by position and by
 * each item's defaultOption flag. Assigning results replaces the whole list and redraws every row.
 * getItemViewType picks each row's type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts to the matching holder and binds the item. EMPTY is the id the activity
 * checks for on the first item to decide whether to show default shortcuts.
 */
package br.welvora.app.workspace.toolbar.searchresult

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import br.welvora.app.R
import br.welvora.app.workspace.toolbar.searchresult.viewholders.DefaultViewHolder
import br.welvora.app.workspace.toolbar.searchresult.viewholders.HeaderViewHolder
import br.welvora.app.workspace.toolbar.searchresult.viewholders.PrimaryViewHolder
import br.welvora.app.workspace.toolbar.searchresult.viewholders.SecondaryViewHolder
import io.solmetia.core.data.omni.Shortcut

class SearchResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val EMPTY = "empty"
        const val HAS_RESULTS = "has_results"

        private const val DEFAULT = 0
        private const val PRIMARY = 1
        private const val SECONDARY = 2
        private const val HEADER = 4
    }

    /**
     * Items with defaultOption set always use the default row, whatever their position. Otherwise
     * the first row is the header, the second the primary result and the rest secondary. Example:
     * for three items where only the first is a default option, the types are DEFAULT, PRIMARY,
     * SECONDARY, so no header row appears.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            results[position].defaultOption -> DEFAULT
            position == 0 -> HEADER
            position == 1 -> PRIMARY
            else -> SECONDARY
        }
    }

    override fun getItemCount(): Int {
        return results.size
    }

    var results: List<Shortcut> = emptyList()
        set(value) {
            // The field is set before notifyDataSetChanged so the redraw reads the new items; each
            // assignment rebinds the full list.
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // Each cast relies on onCreateViewHolder having built the holder class for that type;
            // the else branch covers DEFAULT.
            holder.itemViewType == PRIMARY -> (holder as PrimaryViewHolder).bind(results[position])
            holder.itemViewType == SECONDARY -> (holder as SecondaryViewHolder).bind(results[position])
            holder.itemViewType == HEADER -> (holder as HeaderViewHolder).bind(results[position])
            else -> (holder as DefaultViewHolder).bind(results[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, v: Int): RecyclerView.ViewHolder {
        val li = LayoutInflater.from(parent.context)

        // v is the type from getItemViewType; any value other than the three named types gets the
        // default layout. Rows are inflated with attachToRoot false because RecyclerView attaches
        // them itself.
        return when (v) {
            PRIMARY -> PrimaryViewHolder(
                li.inflate(R.layout.item_search_result_primary, parent, false)
            )
            SECONDARY -> SecondaryViewHolder(
                li.inflate(R.layout.item_search_result_secondary, parent, false)
            )
            HEADER -> HeaderViewHolder(
                li.inflate(R.layout.item_search_result_header, parent, false)
            )
            else -> DefaultViewHolder(
                li.inflate(R.layout.item_search_result_default, parent, false)
            )
        }
    }
}
