/*
 * Shows the comments of one request and lets the user post a new comment with an optional
 * attachment, acting as the view side of the comments contract. onCreate builds the list adapter
 * and comment box, then creates the presenter, subscribes it, hands it the request from the intent
 * extras and asks for comments. The presenter answers through the override callbacks, which switch
 * between the list and the empty state and drive the loading indicators. Leaving through the
 * toolbar or the back button returns the adapter's current item count as the "comments" extra.
 * File picking and attachment downloads pass through permission checks whose results come back
 * here by request code.
 */
package br.welvora.app.requests.comments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View

import br.welvora.app.R
import br.welvora.app.comment.CommentsAdapter
import br.welvora.app.extensions.ATTACHMENT_ALL
import br.welvora.app.extensions.hasPickFilePermissions
import br.welvora.app.extensions.pickFile
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.RequestComment
import br.welvora.app.util.AttachmentUtils

import io.solmetia.core.data.Section
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.activity_request_comments.*

class RequestCommentsActivity: AppCompatActivity(), RequestCommentsContract.View {

    companion object {
        const val REQ_OPEN_COMMENT_ATTACHMENT = 12
        const val ARG_REQUEST = "request"
    }

    override lateinit var presenter: RequestCommentsContract.Presenter

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    // Set when an attachment is tapped, so the download can be repeated after a permission prompt
    // and its progress cleared in commentDownloaded.
    var lastCommentClicked: RequestComment? = null
    lateinit var adapter: CommentsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_comments)
        setSupportActionBar(toolbar)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.comments_title)
        toolbar.setNavigationOnClickListener {
            // Hands the current comment count back to the caller
            val data = Intent().apply {
                putExtra("comments", adapter.itemCount.toLong())
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        adapter = CommentsAdapter().apply {
            feature = Section.TRUSTEE_DISCUSSION
            // The adapter hands over the clicked item untyped; the cast to RequestComment throws
            // if any other type arrives.
            onAttachmentClicked = {
                val comment = it as RequestComment
                downloadCommentAttachment(comment)
                lastCommentClicked = comment
            }
        }
        comments.layoutManager = LinearLayoutManager(this)
        comments.adapter = adapter
        comments.isNestedScrollingEnabled = false

        setUpCommentArea()

        refresh.enableTheme()
        refresh.setOnRefreshListener { presenter.getComments() }

        val requestService = RequestService.Factory.create()
        // Inside the apply the order is subscribe, then setRequest, then getComments, so the first
        // fetch already has its request. The `!!` and the cast make onCreate throw if the intent
        // carries no Request under ARG_REQUEST.
        presenter = RequestCommentsPresenter(requestService, this).apply {
            subscribe()
            setRequest(intent.extras!!.getParcelable<Parcelable>(ARG_REQUEST) as Request)
            getComments()
        }
    }

    // Returns the same result as the toolbar navigation; super is not called, so finish() alone
    // closes the screen.
    override fun onBackPressed() {
        val data = Intent().apply {
            putExtra("comments", adapter.itemCount.toLong())
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    // Any OK result is treated as a picked file, whatever the requestCode, and its converted uri
    // goes to the presenter to upload. Other results go to super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            presenter.attach(this, AttachmentUtils.dataToUri(this, data))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // grantResults is not read; the action that asked for the permission is simply called again.
    // Any exception from the retry is logged and not rethrown.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        try {
            when (requestCode) {
                ATTACHMENT_ALL -> pickFile()
                REQ_OPEN_COMMENT_ATTACHMENT -> downloadCommentAttachment(lastCommentClicked)
            }
        } catch (e: Exception) { Log.e(RequestCommentsActivity::class.java.simpleName, e.localizedMessage, e) }
    }

    private fun downloadCommentAttachment(comment: RequestComment?) {
        // The request code given to the permission check matches the branch in
        // onRequestPermissionsResult that retries with lastCommentClicked. A null comment does
        // nothing.
        if (hasPickFilePermissions(REQ_OPEN_COMMENT_ATTACHMENT)) comment?.apply {
            presenter.downloadCommentAttachment(this@RequestCommentsActivity, this)
        }
    }

    private fun setUpCommentArea() {
        addComment.apply {
            setHint(getString(R.string.leave_your_comment))
            // The attachment is sent only when it is an AttachmentJson; anything else becomes
            // null.
            onSendClicked = { presenter.comment(addComment.getText(), addComment.attachment as? AttachmentJson) }
        }
    }

    // The refresh container, which holds the list, and the empty-state view are never visible
    // together.
    private fun setCommentsVisibility(visible: Boolean) {
        if (visible) {
            refresh.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
        } else {
            refresh.visibility = View.GONE
            emptyState.visibility = View.VISIBLE
        }

    }

    override fun showComments(comments: List<RequestComment>) {
        setCommentsVisibility(true)
        adapter.setComments(comments)
    }

    override fun getCommentsFailed() {
        root.showSnackBar(R.string.get_request_comments_failed, Snackbar.LENGTH_LONG)
    }

    override fun showEmptyState() {
        setCommentsVisibility(false)
    }

    override fun setLoading(active: Boolean) {
        refresh.isRefreshing = active
    }

    override fun commentDownloaded() {
        lastCommentClicked?.apply {
            adapter.deactivateProgress(this)
        }
    }

    override fun downloadCommentAttachmentFailed() {
        root.showSnackBar(R.string.download_request_comment_attachment_failed, Snackbar.LENGTH_LONG)
    }

    override fun commented(comment: RequestComment) {
        setCommentsVisibility(true)
        adapter.addComment(comment)
        // After the append, itemCount - 1 is the new comment's index; with 5 comments before, the
        // count becomes 6 and the list scrolls to position 5.
        this.comments.smoothScrollToPosition(adapter.itemCount - 1)
        addComment.removeAttachment()
    }

    override fun commentFailed() {
        root.showSnackBar(R.string.request_comment_failed, Snackbar.LENGTH_LONG)
    }

    override fun commenting(active: Boolean) {
        addComment.setSendLoading(active)
    }

    override fun attached(attachment: AttachmentJson) {
        addComment.apply {
            this.attachment = attachment
            attachmentIconVisible(true)
        }
    }

    // A null message falls back to the generic request_attachment_failed string.
    override fun attachFailed(message: Int?) {
        root.showSnackBar(message ?: R.string.request_attachment_failed, Snackbar.LENGTH_LONG)
    }

    override fun attaching(active: Boolean) {
        addComment.setAttachmentLoading(active)
    }

}
