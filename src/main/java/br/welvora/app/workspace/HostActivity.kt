/*
 * Opens the screen named by the launching intent's data URI. onCreate sets up the toolbar,
 * attaches observers to HostViewModel's three events, and then passes the URI's path segments,
 * fragment and query to loadScreen. A resolved fragment is placed in the container. A resolved
 * intent is started and this activity finished. An error shows ScreenNotAvailableFragment.
 */
package br.welvora.app.workspace

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import br.welvora.app.R
import br.welvora.app.extensions.setFragment

class HostActivity : AppCompatActivity() {
  private lateinit var viewModel: HostViewModel
  /**
   * The lookup happens on first use, which only works after setContentView has run, as it does
   * before setSupportActionBar.
   */
  private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_host)
    setSupportActionBar(toolbar)

    supportActionBar?.let {
      it.setHomeButtonEnabled(true)
      it.setDisplayHomeAsUpEnabled(true)
      it.setDisplayShowTitleEnabled(false)
    }

    toolbar.setNavigationOnClickListener {
      super.onBackPressed()
    }

    viewModel = ViewModelProviders.of(this).get(HostViewModel::class.java)
    viewModel.showFragment.observe(this, Observer { fragment ->
      fragment?.let {
        setFragment(R.id.container, fragment)
      }
    })
    viewModel.startActivity.observe(this, Observer { intent ->
      intent?.let {
        startActivity(it)
        finish()
      }
    })
    viewModel.error.observe(this, Observer {
      setFragment(R.id.container, ScreenNotAvailableFragment())
    })

    // Without URI data no screen is requested, and the container is left as the layout defines it.
    intent?.data?.let {
      viewModel.loadScreen(it.pathSegments, it.fragment, it.query)
    }
  }
}
