/*
 * Collects a title and description, builds an AlertJson that starts now and belongs to the user's
 * current condo, and saves it through the alert service. save validates first, shows progress and
 * disables the button while the request runs on IO, then either returns the saved alert as the
 * result and finishes or shows an error and stays open.
 */
package io.solmetia.newsandevents.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import br.welvora.app.R
import br.welvora.app.rest.RestCatalog_

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.newsandevents.AlertJson
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.Activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Date

/**
 * Publishes an announcement (Activities.CreateAnnouncement) to the current condo: title and text,
 * starting now. Finishes with RESULT_OK and the saved announcement in the "announcement" extra.
 */
class CreateAnnouncementActivity : AppCompatActivity() {

    /**
     * Parent of the save coroutine; cancelled in onDestroy.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_announcement)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.cta_alert)

        findViewById<Button>(R.id.save).setOnClickListener { save() }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun save() {
        val root = findViewById<View>(R.id.root)
        val title = findViewById<EditText>(R.id.announcementTitle).text.toString()
        val description = findViewById<EditText>(R.id.announcementDescription).text.toString()
        // Both fields must contain non-whitespace text; otherwise nothing is sent.
        if (title.isBlank() || description.isBlank()) {
            root.showSnackBar(R.string.fill_all_fields, Snackbar.LENGTH_LONG)
            return
        }
        val alert = AlertJson().apply {
            this.title = title
            this.description = description
            // The start is the device time at the moment save is tapped.
            this.start = Date()
            // Read from UserContext at save time.
            this.condo = UserContext.get(this@CreateAnnouncementActivity).currentCondo
        }
        val progress = findViewById<ProgressBar>(R.id.progress)
        val saveButton = findViewById<Button>(R.id.save)
        progress.visibility = View.VISIBLE
        saveButton.isEnabled = false
        val alertService = RestCatalog_.getInstance_(this).alertService
        scope.launch {
            try {
                val saved = withContext(Dispatchers.IO) { alertService.saveAlert(alert) }
                // The caller gets the alert as returned by the service, not the local object built
                // above.
                setResult(Activity.RESULT_OK, Intent().putExtra(Activities.CreateAnnouncement.ARG_ANNOUNCEMENT, saved))
                finish()
            } catch (e: Exception) {
                // On failure the activity stays open with the typed text, so the user can retry.
                root.showSnackBar(R.string.error_general, Snackbar.LENGTH_LONG)
            } finally {
                // Runs on both paths; after a success it only touches views of an activity that is
                // already finishing.
                progress.visibility = View.GONE
                saveButton.isEnabled = true
            }
        }
    }
}
