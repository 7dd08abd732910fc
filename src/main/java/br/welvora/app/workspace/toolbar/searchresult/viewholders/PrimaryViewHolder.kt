/*
 * Binds a search result row that shows the shortcut's title, its description and a remote icon.
 * Tapping the row logs an analytics event tagged with the shortcut's feature and dispatches its
 * first action. bind has to be called before clicks have any effect, and it resets the icon's
 * visibility each time it runs.
 */
package br.welvora.app.workspace.toolbar.searchresult.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.omni.Shortcut
import io.solmetia.core.extensions.loadImage
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.extensions.LayoutContainer

class PrimaryViewHolder(override val containerView: View)

    : RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Nullable so that a click arriving before bind does nothing instead of throwing.
     */
    private var result: Shortcut? = null

    init {
        containerView.findViewById<LinearLayout>(R.id.primaryLayout).setOnClickListener {
            result?.let { result ->
                Tracker.logEvent(
                    "shortcut_click",
                    "feature" to "omni",
                    "shortcut_feature" to (result.feature.name ?: "")
                )
                // Reads the property again rather than the captured value. A null or action-less
                // result sends null to dispatch, which only logs an error.
                containerView.context.dispatch(this.result?.actions?.firstOrNull())
            }
        }
    }

    fun bind(result: Shortcut) {
        this.result = result
        containerView.findViewById<TextView>(R.id.title).text = result.title
        containerView.findViewById<TextView>(R.id.description).text = result.description
        // Restored on every bind, because a recycled holder may have had its icon hidden by an
        // earlier load callback.
        containerView.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        // The image is loaded with a client built from SolmeTiaApi. The trailing callback sets the
        // icon to GONE.
        containerView.findViewById<ImageView>(R.id.icon).loadImage(containerView.context,
            SolmeTiaApi.httpClient.build(), result.iconUrl) {
                containerView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        }
    }
}
