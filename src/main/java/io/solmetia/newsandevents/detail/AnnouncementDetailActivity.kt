/*
 * Shows an alert passed in the intent and records the view with the viewers service. onCreate
 * fills title, description, full start date and icon, then markViewed reports the view and, for
 * users with admin clearance on alerts, fetches the viewer count. showSeenBy turns that count into
 * a tappable label that opens SeenByActivity with the alert's id, title, count and last edit date.
 * The coroutine runs in scope and is cancelled in onDestroy.
 */
package io.solmetia.newsandevents.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.api.ViewersService
import io.solmetia.core.data.newsandevents.AlertJson
import io.solmetia.core.data.newsandevents.setIconAndColor
import io.solmetia.core.data.viewers.ViewersRemoteDataSource
import io.solmetia.core.data.viewers.ViewersRemoteDataSource.Companion.CONTENT_TYPE_ANNOUNCEMENTS
import io.solmetia.core.data.viewers.ViewersRepository
import io.solmetia.core.util.Activities
import io.solmetia.core.util.full
import io.solmetia.core.widgets.seenby.SeenByActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.Date

/**
 * One announcement (Activities.AnnouncementDetail), passed whole in the "announcement" extra.
 * Opening it marks it as viewed; alert admins also see how many viewed it, which opens SeenByActivity.
 */
class AnnouncementDetailActivity : AppCompatActivity() {

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.news_and_events)

        // The extra is required: starting this activity without it throws here.
        val alert = intent.getParcelableExtra<AlertJson>(Activities.AnnouncementDetail.ARG_ANNOUNCEMENT)!!
        findViewById<TextView>(R.id.title).text = alert.title
        findViewById<TextView>(R.id.description).text = alert.description
        findViewById<TextView>(R.id.date).text = alert.start?.full() ?: ""
        alert.setIconAndColor(this, findViewById(R.id.iconBackground), findViewById<ImageView>(R.id.icon))
        markViewed(alert)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private fun markViewed(alert: AlertJson) {
        val userContext = UserContext.get(this)
        // Without a current condo or an alert id nothing is reported and no count is shown.
        val condoId = userContext.currentCondo?.id ?: return
        val alertId = alert.id ?: return
        val repository = ViewersRepository(ViewersRemoteDataSource(ViewersService.Factory.create()))
        scope.launch {
            // The view is recorded before the count is requested, in order within one coroutine;
            // the result of view is not checked.
            repository.view(condoId, alertId, CONTENT_TYPE_ANNOUNCEMENTS)
            if (userContext.currentUserHasClearance(Feature.Alerts, Permission.ADMIN)) {
                // Requested by content type and alert id only, without the condo id.
                val count = repository.getViewersCount(CONTENT_TYPE_ANNOUNCEMENTS, alertId)
                // Any non-Success result leaves the seenBy label untouched.
                if (count is Result.Success) showSeenBy(alert, count.data.viewersCount)
            }
        }
    }

    private fun showSeenBy(alert: AlertJson, viewersCount: Int) {
        // Singular text only for exactly one viewer; zero and larger counts use the plural.
        // Example: 3 formats count_users_p with 3.
        val stringId = if (viewersCount == 1) R.string.count_users_s else R.string.count_users_p
        findViewById<TextView>(R.id.seenBy).apply {
            text = String.format(getString(stringId), viewersCount)
            visibility = View.VISIBLE
            setOnClickListener {
                startActivity(Intent(context, SeenByActivity::class.java)
                        .putExtra(SeenByActivity.ARG_CONTENT_ID, alert.id)
                        .putExtra(SeenByActivity.ARG_TITLE, alert.title)
                        .putExtra(SeenByActivity.ARG_VIEWERS_COUNT, viewersCount)
                        .putExtra(SeenByActivity.ARG_LAST_EDIT, alert.updateDate ?: alert.start ?: Date()))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
