/*
 * Shows one request that arrives as a Parcelable intent extra, and lets the user open its
 * comments, download its attachments and, as an admin, change its status or category. onCreate
 * builds a RequestDetailPresenter around that request, and every later read of the request goes
 * back through the presenter, so the presenter must be set before displayInfo, setActions or any
 * click handler runs. Status, category, loading and download outcomes come back through the
 * RequestDetailContract.View callbacks at the bottom. The request codes in the companion route the
 * results of the category picker, the comments screen and the permission request back into
 * onActivityResult and onRequestPermissionsResult.
 */
package br.welvora.app.requests.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import br.welvora.app.R
import br.welvora.app.extensions.hasPickFilePermissions
import br.welvora.app.extensions.isAdmin
import br.welvora.app.extensions.setDescriptionForTextView
import br.welvora.app.requests.RequestCategoryAlias
import br.welvora.app.requests.RequestStatus
import br.welvora.app.requests.comments.RequestCommentsActivity
import br.welvora.app.requests.detail.changecategory.RequestChangeCategoryActivity
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.discussion.trustee.category.Category
import br.welvora.app.widget.bottomsheet.ActionsBottomSheet
import br.welvora.app.widget.gallery.AttachmentImage
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.Feature
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.api.ViewersService
import io.solmetia.core.data.viewers.Viewer
import io.solmetia.core.data.viewers.ViewersRemoteDataSource
import io.solmetia.core.data.viewers.ViewersRepository
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.setLoading
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.rest.RestConfiguration
import io.solmetia.core.util.Time
import io.solmetia.core.util.full
import io.solmetia.core.util.short
import io.solmetia.core.util.analytics.Tracker
import kotlinx.android.synthetic.main.activity_request_detail.*
import java.util.ArrayList
import java.util.Date

class RequestDetailActivity : AppCompatActivity(), RequestDetailContract.View {

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Kept so that onRequestPermissionsResult can retry the download the user asked for once the
     * permission answer arrives.
     */
    private var lastAttachmentClicked: AttachmentJson? = null

    /**
     * Casts the presenter to RequestDetailPresenter on every read, so using it before inject()
     * assigns presenter throws UninitializedPropertyAccessException.
     */
    private val request: Request?
        get() = (presenter as RequestDetailPresenter).request

    override lateinit var presenter: RequestDetailContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_detail)

        // Must run before setActions and displayInfo, since both read request through the
        // presenter.
        presenter = inject()

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.request_details)

        comments.setOnClickListener {
            Tracker.logEvent("comments", Tracker.feature(Section.TRUSTEE_DISCUSSION), "type" to "detail")
            val intent = Intent(this, RequestCommentsActivity::class.java)
            intent.putExtra(ARG_REQUEST, request)
            startActivityForResult(intent, CHECK_COMMENTS)
        }

        setActions()
        displayInfo()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so the presenter is asked to refresh each time the screen
        // returns to the foreground, for example after the comments screen closes.
        presenter.view()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CHANGE_CATEGORY) {
            // A missing intent or category extra returns without asking the presenter to change
            // anything.
            val extra: Parcelable = data?.getParcelableExtra(ARG_CATEGORY) ?: return
            val category = extra as Category
            presenter.changeCategory(category)
        } else if (resultCode == Activity.RESULT_OK && requestCode == CHECK_COMMENTS) {
            // The comments screen reports its count back, and a missing count falls back to 0,
            // which shows the plain comments title.
            setupNumberOfComments(data?.getLongExtra(ARG_COMMENTS_COUNT, 0L) ?: 0L)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == REQ_OPEN_ATTACHMENT) {
            try {
                // Retries the download whatever the grant results are, and downloadAttachment
                // checks the permission again; exceptions from the retry are only logged.
                downloadAttachment(lastAttachmentClicked!!)
            } catch(e: Exception) {
                Log.e(javaClass.simpleName, e.localizedMessage, e)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun displayInfo() {
        // With no request in the intent, no field is filled and the layout keeps its defaults.
        request?.let { request ->

            requestTitle.text = request.title
            request.updateDate?.let { date.text = it.short() }

            if(request.status != null){
                // The status is shown only when status is set, but its icon and text come from
                // statusTechnicalName.
                setStatus(RequestStatus.fromValue(request.statusTechnicalName!!))
            }
            else{
                statusIcon.visibility = View.GONE
                status.visibility = View.GONE
            }
            setCategory(request.categoryName)

            request.createdInNameOf?.let { user ->
                userPicture.loadCircleImage(this, user.pictureUrl, true)
                name.text = user.toString()
                user.setDescriptionForTextView(userDescription)
            }
            protocol.text = request.protocolNumber

            request.creationDate?.let {
                publishedIn.text = it.full()
            }

            description.text = request.text

            // Non-image attachments go to the file list, images to the gallery below
            request.attachments?.let {
                // The file list gets only non-image attachments; images are turned into the
                // gallery further down.
                it.filter { !it.isImage() }
            }?.let { files ->
                if (files.isNotEmpty()) {
                    attachments.setAttachments(files)
                    attachments.onItemClick = {
                        Tracker.logEvent("attachment_item_click", Tracker.feature(Section.TRUSTEE_DISCUSSION))
                        lastAttachmentClicked = it as AttachmentJson
                        downloadAttachment(lastAttachmentClicked)
                    }
                } else {
                    attachments.visibility = View.GONE
                    attachmentsDivider.visibility = View.GONE
                }
            } ?: {
                attachments.visibility = View.GONE
                attachmentsDivider.visibility = View.GONE
            }()

            val gallery = ArrayList<AttachmentImage>()
            // The index counts every attachment, not just images, so it stays the position in the
            // server list; with [pdf, jpg] the jpg gets index 1 in its URL.
            request.attachments?.forEachIndexed { index, attachment ->
                if (attachment.isImage()) {
                    with(attachment) {
                        // IMAGE_URL_PATTERN fills %s with the request id and %d with the index,
                        // giving for example RestUrl + "/trusteeDiscussion/view/42/1".
                        gallery += AttachmentImage(name, filenameExt, IMAGE_URL_PATTERN.format(request.id, index))
                    }
                }
            }

            if (gallery.isNotEmpty()) {
                this.gallery.setImages(gallery)
            } else {
                this.gallery.visibility = View.GONE
                galleryDivider.visibility = View.GONE
            }

            request.links?.let {
                if (it.isEmpty()) {
                    links.visibility = View.GONE
                } else {
                    with(links) {
                        layoutManager = LinearLayoutManager(this@RequestDetailActivity)
                        isNestedScrollingEnabled = false
                        adapter = LinkDataAdapter(it)
                    }
                }
            } ?: {
                links.visibility = View.GONE
            }()

            setupNumberOfComments(request.numberOfComments)
        }
    }

    /**
     * For example, 1 gives "1 " plus the singular comment string, 3 gives "3 " plus
     * comments_title, and 0 or a negative count shows comments_title alone.
     */
    private fun setupNumberOfComments(commentCount: Long) {
        if (commentCount > 0) {
            val numCommentStr = if (commentCount <= 1) R.string.comment else R.string.comments_title
            val commentString = commentCount.toString() + " " + getString(numCommentStr)
            this.commentsLabel.text = commentString
        } else {
            this.commentsLabel.text = getString(R.string.comments_title)
        }
    }

    /**
     * Passes REQ_OPEN_ATTACHMENT, the same code onRequestPermissionsResult checks before it
     * retries the download. The presenter gets the attachment's position found by indexOf in the
     * request's attachment list, which has to match how the server numbers attachments.
     */
    private fun downloadAttachment(attachment: Attachable?) {
        if (hasPickFilePermissions(REQ_OPEN_ATTACHMENT) && attachment != null) {
            presenter.downloadAttachment(this, request!!, request!!.attachments!!.indexOf(attachment))
        }
    }

    private fun setStatus(status: RequestStatus) {
        // Expects every RequestStatus that reaches this point to have an icon.
        statusIcon.setImageResource(status.icon!!)
        this.status.setText(status.tranlatedDisplayName)
    }

    private fun setCategory(categoryName: String?) {
        if (categoryName != null) {
            category.text = categoryName
            category.visibility = View.VISIBLE
        } else {
            category.visibility = View.GONE
        }
    }

    private fun setActions() {
        // Only admins of the trustee discussion feature get a working actions button; for everyone
        // else it is hidden.
        if (isAdmin(Feature.TrusteeDiscussion)) {
            actions.setOnClickListener {
                openActions()
            }
        } else {
            actions.hide()
        }
    }

    private fun openActions() {

        val bottomSheet = ActionsBottomSheet.newInstance()
        bottomSheet.feature = Section.TRUSTEE_DISCUSSION

        // OPEN offers in process and closed, INPROCESS offers only closed, and CLOSED offers a
        // reopen that moves the request back to INPROCESS. Any status the when does not list adds
        // no status cell.
        val status = presenter.currentStatus
        when (status) {
            RequestStatus.OPEN -> {
                bottomSheet.addCell(R.drawable.ic_change_status_inprocess,
                        getString(R.string.request_change_status, getString(RequestStatus.INPROCESS.tranlatedDisplayName))) {
                    updateStatus(RequestStatus.INPROCESS)
                }
                bottomSheet.addCell(R.drawable.ic_change_status_close,
                        getString(R.string.request_change_status, getString(RequestStatus.CLOSED.tranlatedDisplayName))) {
                    updateStatus(RequestStatus.CLOSED)
                }
            }
            RequestStatus.INPROCESS -> {
                bottomSheet.addCell(R.drawable.ic_change_status_close,
                        getString(R.string.request_change_status, getString(RequestStatus.CLOSED.tranlatedDisplayName))) {
                    updateStatus(RequestStatus.CLOSED)
                }
            }
            RequestStatus.CLOSED -> {
                bottomSheet.addCell(R.drawable.ic_change_status_reopen,
                        getString(R.string.reopen_request)) {
                    updateStatus(RequestStatus.INPROCESS)
                }
            }
        }

        // The category change is left out for requests whose categoryAlias equals the CAR_REQUEST
        // name, so such requests can only change status.
        if (isAdmin(Feature.TrusteeDiscussion) && request?.categoryAlias != RequestCategoryAlias.CAR_REQUEST.name) {
            bottomSheet.addCell(R.drawable.ic_category, getString(R.string.request_change_category)) {
                updateCategory()
            }
        }

        bottomSheet.show(supportFragmentManager, "action_bottom_sheet")
    }

    private fun updateStatus(status: RequestStatus) {
        presenter.changeStatus(status)
    }

    private fun updateCategory() {
        val intent = Intent(this, RequestChangeCategoryActivity::class.java)
        // The category id goes under the "request_id" key, and the chosen Category comes back in
        // onActivityResult under ARG_CATEGORY.
        intent.putExtra("request_id", request?.categoryId)
        startActivityForResult(intent, REQ_CHANGE_CATEGORY)
    }

    private fun inject(): RequestDetailPresenter {

        // A missing extra leaves the request null, and the presenter is still built so that the
        // screen can open.
        val request: Request? = intent?.extras?.getParcelable(ARG_REQUEST)

        val userContext = UserContext.get(this)
        val condoJson = userContext.currentCondo

        val service = RequestService.Factory.create()
        val viewService = ViewersService.Factory.create()
        val viewDataSource = ViewersRemoteDataSource(viewService)
        val viewRepo = ViewersRepository(viewDataSource)
        return RequestDetailPresenter(request, condoJson, service, viewRepo, this)
    }

    /**
     * Sets the date to the current time locally instead of reloading the request, matching what
     * the server update is expected to set.
     */
    override fun statusChanged(status: RequestStatus) {
        setStatus(status)
        date.text = Date().short()
    }

    override fun statusChangeFailed() {
        root.showSnackBar(R.string.error_updating_trustee_discussion_status, Snackbar.LENGTH_LONG)
    }

    override fun setLoading(active: Boolean) {
        progress.setLoading(active)
    }

    /**
     * Like statusChanged, the shown update date is set to now on this device.
     */
    override fun categoryChanged(categoryName: String) {
        setCategory(categoryName)
        date.text = Date().short()
    }

    override fun changeCategoryFailed() {
        root.showSnackBar(R.string.change_category_failed, Snackbar.LENGTH_LONG)
    }

    override fun attachmentLoading(active: Boolean) {
        attachments.setLoading(active)
    }

    override fun downloadAttachmentFailed() {
        root.showSnackBar(getString(R.string.download_attachment_failed), Snackbar.LENGTH_LONG)
    }

    /**
     * The "seen by" line appears only when a viewer exists and the logged-in user is the person
     * the request was created in the name of; otherwise the view keeps its layout visibility.
     */
    override fun showSeenBy(viewer: Viewer?) {
        viewer?.let {
            val userContext = UserContext.get(this)
            val userLogged = userContext.currentUser
            val creator = request?.createdInNameOf
            if (userLogged.id == creator?.id) {
                // The time since the viewer's date is put into the seen_by_management_s format
                // string.
                val description = String.format(getString(R.string.seen_by_management_s), Time.getTimeDiff(this, it.date))
                seenByDesc.text = description
                seenBy.visibility = View.VISIBLE
            }
        }
    }

    companion object {

        /**
         * The three request codes (100, 12 and 101) must stay distinct, since onActivityResult and
         * onRequestPermissionsResult pick their branch by code alone.
         */
        const val REQ_CHANGE_CATEGORY = 100
        const val ARG_CATEGORY = "category"
        const val ARG_REQUEST = "request"
        /**
         * The comments screen has to use this same key when it returns its count.
         */
        const val ARG_COMMENTS_COUNT = "comments"
        const val REQ_OPEN_ATTACHMENT = 12
        const val CHECK_COMMENTS = 101
        // Read on each use, so it follows the base URL set after this class loads.
        val IMAGE_URL_PATTERN get() = RestConfiguration.RestUrl + "/trusteeDiscussion/view/%s/%d"
    }
}
