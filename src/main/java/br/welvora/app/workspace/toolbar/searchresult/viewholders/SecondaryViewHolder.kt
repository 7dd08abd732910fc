/*
 * Shows one Shortcut search result as a row with its title and description, and reacts to a tap on
 * that row. The click listener is attached once in init and reads whatever result was last stored
 * by bind. A tap first logs an analytics event naming the shortcut's feature, then passes the
 * shortcut's first action to dispatch on the view's context.
 */
package br.welvora.app.workspace.toolbar.searchresult.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.omni.Shortcut
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.extensions.LayoutContainer

class SecondaryViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * This is set only by bind, and the click listener reads it, so a tap before the first bind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var result: Shortcut

    init {
        // The listener is registered once per holder rather than in bind, so a recycled holder
        // acts on whichever shortcut it was bound to last.
        containerView.findViewById<LinearLayout>(R.id.secondaryLayout).setOnClickListener {
            Tracker.logEvent(
                    "shortcut_click",
                    Pair("feature", "omni"),
                    Pair("shortcut_feature", result.feature.name)
            )
            // If the shortcut has no actions, dispatch receives null.
            containerView.context.dispatch(result.actions.firstOrNull())
        }
    }

    fun bind(result: Shortcut) {
        this.result = result
        containerView.findViewById<TextView>(R.id.title).text = result.title
        containerView.findViewById<TextView>(R.id.description).text = result.description
    }

}
