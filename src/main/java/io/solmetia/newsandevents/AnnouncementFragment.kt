/*
 * Lists the alerts returned by the alert service and opens a detail screen for a tapped one.
 * onViewCreated wires the list and pull-to-refresh and calls load, which fetches on the IO
 * dispatcher and hands the list to AnnouncementAdapter on the main thread. Each row shows title,
 * description, a short start date, a pinned mark and an icon and color set by setIconAndColor.
 * Coroutines live in scope and are cancelled with the fragment.
 */
package io.solmetia.newsandevents

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.RestCatalog_

import io.solmetia.core.data.newsandevents.AlertJson
import io.solmetia.core.data.newsandevents.setIconAndColor
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.Activities
import io.solmetia.core.util.short
import io.solmetia.core.widgets.EmptyStateView
import io.solmetia.newsandevents.detail.AnnouncementDetailActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * News and events of the current condo (Fragments.Announcements), as the backend orders them.
 * Tapping one opens its detail.
 */
class AnnouncementFragment : Fragment() {

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val adapter = AnnouncementAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_announcements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.announcements).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AnnouncementFragment.adapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { load() }
        load()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private fun load() {
        // Skips loading while the fragment has no view, since every widget touched here belongs to
        // it.
        val view = view ?: return
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.isRefreshing = true
        val alertService = RestCatalog_.getInstance_(context).alertService
        scope.launch {
            try {
                // A null response counts as an empty list and shows the empty state.
                val alerts = withContext(Dispatchers.IO) { alertService.listNextAlerts() }.orEmpty()
                adapter.alerts = alerts
                view.findViewById<EmptyStateView>(R.id.emptyState).visibility = if (alerts.isEmpty()) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                view.showSnackBar(R.string.error_general, Snackbar.LENGTH_LONG)
            } finally {
                // Runs on both paths so the refresh spinner stops either way.
                refresh.isRefreshing = false
            }
        }
    }

    private inner class AnnouncementAdapter : RecyclerView.Adapter<AnnouncementAdapter.AnnouncementHolder>() {

        /**
         * Assigning a new list rebinds all rows.
         */
        var alerts: List<AlertJson> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementHolder {
            return AnnouncementHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_announcement, parent, false))
        }

        override fun onBindViewHolder(holder: AnnouncementHolder, position: Int) {
            holder.bind(alerts[position])
        }

        override fun getItemCount() = alerts.size

        inner class AnnouncementHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Set in bind before the row is displayed, so the click listener made once in init
             * sends the alert last bound to this holder.
             */
            private lateinit var alert: AlertJson

            init {
                itemView.setOnClickListener {
                    // The whole AlertJson goes in the extra; AnnouncementDetailActivity reads it
                    // back with getParcelableExtra under the same key.
                    startActivity(Intent(context, AnnouncementDetailActivity::class.java)
                            .putExtra(Activities.AnnouncementDetail.ARG_ANNOUNCEMENT, alert))
                }
            }

            fun bind(alert: AlertJson) {
                this.alert = alert
                itemView.findViewById<TextView>(R.id.title).text = alert.title
                itemView.findViewById<TextView>(R.id.description).text = alert.description
                // An alert without a start date shows an empty date rather than stale text from a
                // recycled row.
                itemView.findViewById<TextView>(R.id.date).text = alert.start?.short() ?: ""
                // Set on every bind, visible or gone, so recycled rows never keep another alert's
                // pin.
                itemView.findViewById<View>(R.id.pinned).visibility = if (alert.pinned) View.VISIBLE else View.GONE
                alert.setIconAndColor(itemView.context, itemView.findViewById(R.id.iconBackground), itemView.findViewById<ImageView>(R.id.icon))
            }
        }
    }
}
