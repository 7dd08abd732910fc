package io.solmetia.core.widgets.wakthrough

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

import io.solmetia.core.R

/**
 * A short welcome over the workspace; its button closes it.
 */
class WalkthroughActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough)
        findViewById<Button>(R.id.start).setOnClickListener { finish() }
    }
}
