/*
 * Draws the header row that SearchResultViewModel puts first in its results. The content is chosen
 * by the shortcut's id: "empty" shows a no-results message, and "has_results" shows a formatted
 * found-results message. Both cases use the same image.
 */
package br.welvora.app.workspace.toolbar.searchresult.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.omni.Shortcut
import io.solmetia.core.extensions.makeBold

import kotlinx.android.extensions.LayoutContainer

class HeaderViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind(shortcut: Shortcut) {
        // Any other id sets nothing, so a recycled view keeps whatever content it showed before.
        when (shortcut.id) {
            "empty" -> {
                containerView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.img_towne_blink)
                containerView.findViewById<TextView>(R.id.description).text = containerView.context.getString(R.string.omni_no_results)
            }
            "has_results" -> {
                containerView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.img_towne_blink)
                // The omni_results_found format string is filled with shortcut.description, and
                // the result is passed through makeBold with a quote delimiter.
                containerView.findViewById<TextView>(R.id.description).makeBold("\"", containerView.context.getString(R.string.omni_results_found).format(shortcut.description))
            }
        }
    }
}
