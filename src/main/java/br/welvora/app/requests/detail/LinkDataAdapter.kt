/*
 * Shows link previews in a RecyclerView, with one row for each entry of the list given at
 * construction. Each holder looks up its views once. bind then fills in the site name, title and
 * URL, loads the icon and preview image through an HTTP client, and hides the image or description
 * rows when they have no content. Tapping a row logs an analytics event and opens the link's URL
 * with an ACTION_VIEW intent.
 */
package br.welvora.app.requests.detail

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.rest.entities.LinkDataJson
import io.solmetia.core.data.Section
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.extensions.loadImage
import io.solmetia.core.util.analytics.Tracker

class LinkDataAdapter (
    private val links: List<LinkDataJson>
) : RecyclerView.Adapter<LinkDataAdapter.LinkDataViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkDataViewHolder {
        val itemView =LayoutInflater.from(parent.context).inflate(R.layout.item_link_data, parent, false)
        return LinkDataViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LinkDataViewHolder, position: Int) {
        holder.bind(links[position])
    }

    override fun getItemCount(): Int {
        return links.size
    }

    inner class LinkDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener reads this field at tap time, so a recycled holder opens the link
         * from its latest bind and not the one it was first bound to.
         */
        lateinit var link: LinkDataJson
        var icon: ImageView
        var siteName: TextView
        var image: ImageView
        var title: TextView
        var url: TextView
        var description: TextView
        var descriptionDivider: View

        init {
            icon = itemView.findViewById(R.id.icon)
            siteName = itemView.findViewById(R.id.siteName)
            image = itemView.findViewById(R.id.image)
            title = itemView.findViewById(R.id.title)
            url = itemView.findViewById(R.id.url)
            description = itemView.findViewById(R.id.description)
            descriptionDivider = itemView.findViewById(R.id.descriptionDivider)

            // The listener is attached once per holder instead of in bind, so rebinding never
            // stacks listeners.
            itemView.setOnClickListener {
                Tracker.logEvent("link_click", Tracker.feature(Section.TRUSTEE_DISCUSSION))
                val defaultBrowser = Intent(Intent.ACTION_VIEW)
                defaultBrowser.data = Uri.parse(link.url)
                itemView.context.startActivity(defaultBrowser)
            }
        }


        fun bind(link: LinkDataJson) {
            this.link = link
            val context = itemView.context
            // build() is called again on every bind, and its result serves both image loads of
            // this row.
            val httpClient = SolmeTiaApi.httpClient.build()
            icon.loadImage(context, httpClient, link.iconUrl)

            siteName.text = link.siteName

            // Falls back to the video preview when there is no image
            val imageUrl = link.imageUrl ?: link.videoUrl
            // The elvis only falls back on null. For example, an imageUrl of "" is kept and the
            // image is hidden, even when a videoUrl exists.
            if (imageUrl.isNullOrEmpty()) {
                image.visibility = View.GONE
            } else {
                // Visibility is set in both branches because a recycled holder may still carry
                // GONE from an earlier link.
                image.visibility = View.VISIBLE
                image.loadImage(context, httpClient, imageUrl)
            }

            title.text = link.title
            url.text = link.url

            // A null description and an empty one both hide the text together with its divider.
            if (link.description?.isNotEmpty() == true) {
                description.text = link.description
                description.visibility = View.VISIBLE
                descriptionDivider.visibility = View.VISIBLE
            } else {
                description.visibility = View.GONE
                descriptionDivider.visibility = View.GONE
            }

        }

    }
}
