/*
 * Screen for opening a request: the user enters a title and description, picks a category and may
 * add attachments. onCreate binds the view to a CreateRequestPresenter and asks it for categories,
 * which come back through showCategories. Choosing a category shows or hides the unit spinner and
 * the category's default attachment. Saving checks the text fields, builds a Request whose
 * entityFilterId depends on the category's filter type, and passes it to the presenter, which
 * answers through created or createFailed. The presenter is subscribed in onCreate and
 * unsubscribed in onDestroy.
 */
package br.welvora.app.requests.create

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import br.welvora.app.R
import br.welvora.app.base.AttachmentActivity
import br.welvora.app.extensions.htmlFields
import br.welvora.app.extensions.simpleSuccess
import br.welvora.app.extensions.warning
import br.welvora.app.extensions.getPropertiesOf
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.EntityFilterType
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.discussion.trustee.category.Category
import br.welvora.app.widget.attachments.add.AttachmentType

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.UserPropertyJson
import io.solmetia.core.extensions.setVisible
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.analytics.Tracker

import kotlinx.android.synthetic.main.activity_create_request.*

class CreateRequestActivity : AttachmentActivity(), CreateRequestContract.View {

    companion object {
        /**
         * Intent extra key; when it is present, its string prefills the title field.
         */
        const val ARG_TITLE = "title"
    }

    override lateinit var presenter: CreateRequestContract.Presenter

    private var user: UserDataJson? = null
    private val toolbar by lazy { findViewById<Toolbar>(br.welvora.app.R.id.toolbar) }
    // Resolved on first access, which happens in onCreate when the attachments widget needs the
    // condo id.
    private val condo: CondoJson by lazy { UserContext.get(this).currentCondo }

    private val onCategorySelected = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parentView: AdapterView<*>) {
        }

        override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
            val category = selectedCategory
            // valueOf needs entityFilterType to match an EntityFilterType constant name exactly;
            // only PROPERTY counts here.
            val displayUnits =
                category?.entityFilterType != null &&
                        EntityFilterType.valueOf(category.entityFilterType) == EntityFilterType.PROPERTY
            if (displayUnits) {
                // The unit adapter is filled even when the spinner stays hidden, so with one
                // property create() still reads that property as the selected unit.
                propertiesSpinner()
            }

            // Units are shown only for PROPERTY categories when the user has several properties in
            // the current condo.
            displayUnits(
                category?.entityFilterType != null && displayUnits && user?.hasMultipleProperties(condo) == true
            )

            // Categories without an attachment hide the panel, so a panel left over from an
            // earlier choice does not remain.
            if (category?.attachment != null) {
                displayDefaultAttachment(category.attachment!!, category)
            } else {
                defaultAttachment.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_request)
        // The presenter must exist before subscribe and before any listener below can call it.
        presenter = CreateRequestPresenter(RequestService.Factory.create(), this)
        presenter.subscribe()

        // The user may stay null; the unit spinner then stays empty, and USER or PROPERTY filter
        // ids come out null.
        user = UserContext.get(this)?.currentUser

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.open_request)

        htmlFields(requestTitleLabel, descriptionLabel, categoryLabel, unitsLabel)

        cancel.setOnClickListener {
            Tracker.logEvent(
                "cancel_click",
                Tracker.feature(Section.TRUSTEE_DISCUSSION),
                "type" to "cancel",
                "screen" to "open_request"
            )
            finish()
        }
        save.setOnClickListener {
            Tracker.logEvent(
                "save_click",
                Tracker.feature(Section.TRUSTEE_DISCUSSION),
                "type" to "save",
                "screen" to "open_request"
            )
            create()
        }

        attachments.attachmentType = AttachmentType.REQUEST
        attachments.condoId = condo.id

        categories.onItemSelectedListener = onCategorySelected

        // Until the categories arrive, selectedCategory is null. Setting the spinner adapter then
        // selects the first item, which fires onCategorySelected.
        presenter.getCategories()

        intent?.extras?.getString(ARG_TITLE)?.let {
            requestTitle.setText(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    // Fills the default attachment row; tapping it asks the presenter to download that category's
    // attachment.
    private fun displayDefaultAttachment(attachment: AttachmentJson, category: Category) {
        icon.setBackgroundResource(attachment.fileIcon)
        fileName.text = attachment.name
        size.text = attachment.formattedSize
        defaultAttachment.setOnClickListener {
            presenter.downloadDefaultAttachment(this, category.id)
        }

        defaultAttachment.visibility = View.VISIBLE
    }

    // Null before the categories load, or when the selected item is not a Category.
    private val selectedCategory: Category?
        get() =
            (categories.selectedItem as? Category)

    // Lists the user's properties in the current condo; does nothing when there is no user.
    private fun propertiesSpinner() {
        user?.let {
            val properties = it.getPropertiesOf(condo.id)
            // Map spinner
            val adapter = ArrayAdapter(
                this,
                br.welvora.app.R.layout.solmetia_spinner_item_base,
                android.R.id.text1,
                properties
            )
            adapter.setDropDownViewResource(br.welvora.app.R.layout.solmetia_spinner_dropdown_item)

            units.adapter = adapter
        }
    }

    private fun displayUnits(display: Boolean) {
        unitsLabel.setVisible(display)
        units.setVisible(display)

    }

    private fun create() {
        // Both title and description are required; the category is not checked here.
        if (requestTitle.text.isEmpty() || description.text.isEmpty()) {
            root.showSnackBar(br.welvora.app.R.string.fill_all_mandatory, Snackbar.LENGTH_LONG)
            return
        }

        val request = Request()
        request.title = requestTitle.text.toString()
        request.text = description.text.toString()

        // USER sends the current user's id, PROPERTY the selected unit's id, any other type null;
        // without a filter type the field stays unset.
        selectedCategory?.entityFilterType?.let {
            request.entityFilterId = when (EntityFilterType.valueOf(it)) {
                EntityFilterType.USER -> user?.id
                EntityFilterType.PROPERTY -> {
                    (units.selectedItem as? UserPropertyJson)?.id
                }
                else -> null
            }
        }

        // A read-only category stops the submission after the request is built. The warning's
        // callback closes the screen, and nothing reaches the presenter.
        if (selectedCategory != null && selectedCategory!!.readOnly) {
            warning(
                br.welvora.app.R.string.read_only_category_title,
                R.string.read_only_category_content
            ) { finish() }
            return
        }

        request.categoryId = selectedCategory?.id
        // Each attachment from the widget is cast to AttachmentJson before sending.
        request.attachments = attachments.attachments.map { item -> item as AttachmentJson }
        presenter.create(request)
    }

    override fun downloadingDefaultAttachment(active: Boolean) {
    }

    override fun categoriesLoading(active: Boolean) {
        // Keeps the category choice locked while the list is loading.
        categories.setEnabled(!active)
    }

    override fun showCategories(categories: List<Category>) {
        // Map spinner
        val adapter = ArrayAdapter(
            this,
            R.layout.solmetia_spinner_item_base,
            android.R.id.text1,
            categories
        )
        adapter.setDropDownViewResource(br.welvora.app.R.layout.solmetia_spinner_dropdown_item)

        this.categories.adapter = adapter
    }

    override fun getCategoriesFailed() {
        root.showSnackBar(R.string.load_trustee_categories_error_title, Snackbar.LENGTH_LONG)
    }

    override fun createFailed() {
        root.showSnackBar(R.string.error_saving_discussion, Snackbar.LENGTH_LONG)
    }

    // Shows a success message; this method does not close the screen.
    override fun created(request: Request) {
        simpleSuccess(getString(R.string.your_request_has_been), getString(R.string.created))
    }

    override fun setLoading(active: Boolean) {
        // Disabling save while a request is in progress blocks repeated taps from sending
        // duplicates.
        save.setEnabled(!active)
    }

    override fun defaultAttachmentFailed() {
        root.showSnackBar(R.string.download_default_attachment_failed, Snackbar.LENGTH_LONG)
    }
}
