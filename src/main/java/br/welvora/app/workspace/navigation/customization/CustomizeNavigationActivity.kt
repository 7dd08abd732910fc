/*
 * Screen for choosing and ordering navigation sections. The upper list holds the added sections,
 * which can be dragged to reorder or removed, and the lower list offers the rest to add. Add and
 * remove actions go to the injected view model, which updates its added and more LiveData. The
 * observers push those lists back into both adapters and the preview view. Reordering skips that
 * loop: the adapter callback updates the preview and saves directly. Each emission of the added
 * list and each reorder sets RESULT_OK for the calling screen.
 */
package br.welvora.app.workspace.navigation.customization

import android.app.Activity
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.widget.LinearLayout
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.workspace.di.inject
import br.welvora.app.workspace.navigation.customization.helpers.SectionTouchHelperCallback
import br.welvora.app.workspace.navigation.customization.preview.PreviewNavigationView
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.setTextFromHtml
import io.solmetia.core.util.analytics.Tracker
import javax.inject.Inject

class CustomizeNavigationActivity : AppCompatActivity() {

  /**
   * Filled by inject() in onCreate, so it must not be read before that call.
   */
  @Inject
  lateinit var viewModel: CustomizeNavigationViewModel

  private lateinit var addedAdapter: SectionNavigationAdapter
  private lateinit var moreAdapter: MoreSectionsNavigationAdapter
  private lateinit var itemTouchHelper: ItemTouchHelper
  private lateinit var helperCallback: SectionTouchHelperCallback

  private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_customize_navigation)

    setSupportActionBar(toolbar)
    supportActionBar?.setHomeButtonEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.customize_navigation)

    // Injection has to come before the observers below and before any adapter callback that calls
    // the view model.
    inject(UserContext.get(this), this)

    val headline = findViewById<TextView>(R.id.headline)
    headline.setTextFromHtml(headline.text.toString())

    // The adapters are built before the observers are registered, because the observers assign
    // into these lateinit fields.
    setAddedList()
    setMoreList()

    viewModel.error.observe(this, Observer { message ->
      if (message != null) {
        Snackbar.make(findViewById<LinearLayout>(R.id.root), message, Snackbar.LENGTH_LONG).show()
      }
    })
    viewModel.added.observe(this, Observer { items ->
      if (items != null) {
        // toMutableList gives the adapter its own copy, separate from the list held by the view
        // model.
        addedAdapter.sections = items.toMutableList()
        findViewById<PreviewNavigationView>(R.id.preview).setItems(items)
        setResult(Activity.RESULT_OK)
      }
    })
    viewModel.more.observe(this, Observer { items ->
      if (items?.second != null) {
        moreAdapter.full = items.first
        moreAdapter.sections = items.second
      }
    })

    findViewById<PreviewNavigationView>(R.id.preview).setItems(viewModel.addedSections)
  }

  private fun setAddedList() {
    addedAdapter = SectionNavigationAdapter()
    // itemTouchHelper is assigned later in this method, and the lambda reads it only when a drag
    // actually starts.
    addedAdapter.onDrag = { itemTouchHelper.startDrag(it) }
    addedAdapter.onRemoveClicked = { viewModel.removeSection(it) }
    // A reorder is persisted from the adapter's new order and mirrored in the preview right away.
    addedAdapter.onItemsMoved = { items: List<Section> ->
      Tracker.logEvent("feature_reordered", "feature" to "customize_navigation")
      findViewById<PreviewNavigationView>(R.id.preview).setItems(items)
      viewModel.saveSections(items)
      setResult(Activity.RESULT_OK)
    }

    // The touch helper callback is bound to the added adapter, and the helper is then attached to
    // the sections list below.
    helperCallback = SectionTouchHelperCallback(addedAdapter)
    itemTouchHelper = ItemTouchHelper(helperCallback)

    findViewById<RecyclerView>(R.id.sections).layoutManager = LinearLayoutManager(this)
    findViewById<RecyclerView>(R.id.sections).adapter = addedAdapter
    findViewById<RecyclerView>(R.id.sections).isNestedScrollingEnabled = false
    itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.sections))
  }

  private fun setMoreList() {
    moreAdapter = MoreSectionsNavigationAdapter()
    // Adding goes through the view model, which enforces the item limit and republishes both
    // lists.
    moreAdapter.onAddClicked = { viewModel.addSection(it) }

    findViewById<RecyclerView>(R.id.moreSections).layoutManager = LinearLayoutManager(this)
    findViewById<RecyclerView>(R.id.moreSections).adapter = moreAdapter
    findViewById<RecyclerView>(R.id.moreSections).isNestedScrollingEnabled = false
  }
}
