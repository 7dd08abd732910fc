/*
 * Binds a default search option row. It shows the option's description through makeBold and, when
 * tapped, logs an analytics event and passes the shortcut's first action to Context.dispatch,
 * which opens it.
 */
package br.welvora.app.workspace.toolbar.searchresult.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.omni.Shortcut
import io.solmetia.core.extensions.makeBold
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.extensions.LayoutContainer

class DefaultViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Set by bind. The click listener registered in init reads it, so bind must run before the row
     * can be clicked.
     */
    lateinit var result: Shortcut

    init {
        containerView.findViewById<LinearLayout>(R.id.defaultLayout).setOnClickListener {
            Tracker.logEvent("default_action_click", "feature" to "omni")
            // A shortcut with no actions passes null here, and dispatch then only logs an error.
            containerView.context.dispatch(result.actions.firstOrNull())
        }
    }

    fun bind(result: Shortcut) {
        this.result = result
        containerView.findViewById<TextView>(R.id.description).makeBold("\"", result.description)
    }
}
