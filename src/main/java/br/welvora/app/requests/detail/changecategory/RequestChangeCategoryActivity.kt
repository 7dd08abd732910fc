/*
 * Screen where the user picks a new category and returns it to the caller. On create it builds the
 * presenter, asks it to load categories, and adds one CategoryItem per result to the categories
 * group. Checking an item stores its category on the presenter, and the change button returns that
 * category as the "category" extra with RESULT_OK. Cancel finishes without setting a result.
 */
package br.welvora.app.requests.detail.changecategory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import br.welvora.app.R
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.solmetia.core.data.Section
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.synthetic.main.activity_request_change_category.*

class RequestChangeCategoryActivity : AppCompatActivity(), RequestChangeCategoryContract.View {
    companion object {
        const val ARG_CAT_ID = "request_id"
    }

    override lateinit var presenter: RequestChangeCategoryContract.Presenter
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private var categoryId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_change_category)
        // The id read here decides which loaded category shows its current marker; a missing value
        // becomes the empty string.
        categoryId = intent.extras.getString(ARG_CAT_ID) ?: ""

        presenter = RequestChangeCategoryPresenter(RequestService.Factory.create(), this)
        presenter.subscribe()

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setTitle(R.string.request_change_category)
        }


        cancel.setOnClickListener {
            Tracker.logEvent("cancel_click", Tracker.feature(Section.TRUSTEE_DISCUSSION), "screen" to "change_category")
            finish()
        }

        // Disabled until a checked item carries a Category, so no result can be sent before any
        // choice.
        change.isEnabled = false
        change.setOnClickListener {
            Tracker.logEvent("save_click", Tracker.feature(Section.TRUSTEE_DISCUSSION), "type" to "update", "screen" to "change_category")

            val intent = Intent()
            intent.putExtra("category", presenter.category)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // The safe cast yields null for a payload that is not a Category, which leaves the button
        // as it was.
        categories.onItemChecked = {
            presenter.category = it as? Category?

            if (presenter.category != null) {
                change.isEnabled = true
            }

        }

        presenter.getCategories()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending load so its callbacks no longer reach this destroyed screen.
        presenter.unsubscribe()
    }

    override fun showCategories(categories: List<Category>) {
        categories.forEach { c ->
            val v = CategoryItem(this, c, c.id != categoryId)
            this.categories.addView(v)

        }
    }

    override fun getCategoriesFailed() {
        root.showSnackBar(getString(R.string.load_categories_failed), Snackbar.LENGTH_LONG)
    }

    override fun setLoading(active: Boolean) {
        refresh.isRefreshing = active
    }

}
