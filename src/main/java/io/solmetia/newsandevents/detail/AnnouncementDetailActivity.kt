package io.solmetia.newsandevents.detail

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.newsandevents.AlertJson
import io.solmetia.core.data.newsandevents.setIconAndColor
import io.solmetia.core.util.Activities

import java.text.DateFormat

/**
 * One announcement (Activities.AnnouncementDetail), passed whole in the "announcement" extra.
 */
class AnnouncementDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.news_and_events)

        val alert = intent.getParcelableExtra<AlertJson>(Activities.AnnouncementDetail.ARG_ANNOUNCEMENT)
        if (alert == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.title).text = alert.title
        findViewById<TextView>(R.id.description).text = alert.description
        findViewById<TextView>(R.id.date).text = alert.start?.let { DateFormat.getDateTimeInstance().format(it) } ?: ""
        alert.setIconAndColor(this, findViewById(R.id.iconBackground), findViewById<ImageView>(R.id.icon))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
