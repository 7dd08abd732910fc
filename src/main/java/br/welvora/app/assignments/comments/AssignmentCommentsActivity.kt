/*
 * Shows an assignment's comments, lets admins post new ones with an optional attachment, and
 * downloads the attachments of existing comments. onCreate builds and subscribes a presenter, and
 * onDestroy unsubscribes it. The presenter answers through the View callbacks below, which toggle
 * loading, switch between the list and the empty state, or show a snackbar on failure. The
 * assignment is read from the launching intent under ARG_ASSIGNMENT; while it is null nothing is
 * fetched or sent. Picked files come back through onActivityResult as uploads, and an uploaded
 * attachment is stored on the comment box so that the next send carries it.
 */
package br.welvora.app.assignments.comments

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View

import br.welvora.app.R
import br.welvora.app.assignments.detail.AssignmentDetailActivity
import br.welvora.app.comment.CommentsAdapter
import br.welvora.app.extensions.ATTACHMENT_ALL
import br.welvora.app.extensions.hasPickFilePermissions
import br.welvora.app.extensions.isAdmin
import br.welvora.app.extensions.pickFile
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import br.welvora.app.rest.entities.AssignmentAttachment
import br.welvora.app.rest.entities.AssignmentComment
import br.welvora.app.util.AttachmentUtils

import io.solmetia.core.data.Feature
import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.setVisible
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.activity_assignment_comments.*

class AssignmentCommentsActivity : AppCompatActivity(), AssignmentCommentsContract.View {

  override lateinit var presenter: AssignmentCommentsContract.Presenter
  lateinit var adapter: CommentsAdapter
  var assignment: Assignment? = null
  // Set when an attachment is tapped, so that a download can be retried after the permission
  // callback and so that commentAttachmentLoaded knows which row's progress to clear.
  private var lastCommentClicked: AssignmentComment? = null
  private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_assignment_comments)
    // subscribe runs before the assignment and adapter exist; the first fetch waits until
    // getComments at the end of onCreate.
    presenter = AssignmentCommentPresenter(AssignmentService.Factory.create(), this)
    presenter.subscribe()

    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setHomeButtonEnabled(true)
      setDisplayHomeAsUpEnabled(true)
      setTitle(R.string.comments_title)
    }
    // If the intent has extras but no parcel under this key, assignment stays null and both
    // fetching and sending silently do nothing.
    assignment = intent.extras.getParcelable(ARG_ASSIGNMENT)
    adapter = CommentsAdapter(
      getString(R.string.assignment_changed_to)
    )
    // The download is requested before the comment is stored, so a direct download uses the
    // argument, while a retry from onRequestPermissionsResult uses this stored value.
    adapter.onAttachmentClicked = { comment ->
      val assignmentComment = comment as AssignmentComment
      downloadCommentAttachment(assignmentComment)
      lastCommentClicked = assignmentComment
    }
    setUpCommentArea()
    setUpList()
    refresh.enableTheme()
    // Pull-to-refresh reuses the same fetch, so showComments replaces the list rather than
    // appending to it.
    refresh.setOnRefreshListener {
      getComments()
    }
    getComments()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.unsubscribe()
  }

  private fun getComments() {
    assignment?.apply { presenter.getComments(id) }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Every request code with RESULT_OK is treated as a picked file, and the possibly null URI is
    // handed to the presenter unchanged.
    if (resultCode == RESULT_OK) {
      presenter.uploadAttachment(this, AttachmentUtils.dataToUri(this, data))
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<out String>,
                                          grantResults: IntArray) {
    try {
      // ATTACHMENT_ALL reopens the file picker, and REQ_OPEN_COMMENT_ATTACHMENT retries the
      // download for the last clicked comment. Exceptions are only logged here and are never rethrown.
      if (requestCode == ATTACHMENT_ALL) {
        pickFile()
      } else if (requestCode == AssignmentDetailActivity.REQ_OPEN_COMMENT_ATTACHMENT) {
        downloadCommentAttachment(lastCommentClicked)
      }
    } catch (exception: Exception) {
      Log.e(AssignmentDetailActivity::class.java.simpleName, exception.localizedMessage, exception)
    }
  }

  private fun downloadCommentAttachment(comment: AssignmentComment?) {
    // The permission check carries REQ_OPEN_COMMENT_ATTACHMENT, which onRequestPermissionsResult
    // matches in order to call this method again; a null comment skips the download.
    if (hasPickFilePermissions(AssignmentDetailActivity.REQ_OPEN_COMMENT_ATTACHMENT) && comment != null) {
      presenter.downloadCommentAttachment(this, comment)
    }
  }

  private fun setUpList() {
    comments.layoutManager = LinearLayoutManager(this)
    comments.animatedAdapter(adapter)
    comments.isNestedScrollingEnabled = false
  }

  private fun setUpCommentArea() {
    // Only users who are admins of Feature.Assignments get a working comment box; everyone else
    // has it hidden.
    if (isAdmin(Feature.Assignments)) {
      addComment.apply {
        setHint(getString(R.string.leave_your_comment))
        onSendClicked = {
          if (assignment != null) {
            // The safe cast means that an attachment of any other type is sent as null instead of
            // throwing.
            presenter.addComment(assignment!!, getText(), addComment.attachment as? AssignmentAttachment)
          }
        }
      }
    } else {
      addComment.setVisible(false)
    }
  }

  override fun setLoading(active: Boolean) {
    refresh.isRefreshing = active
  }

  override fun showComments(comments: List<AssignmentComment>) {
    refresh.visibility = View.VISIBLE
    emptyState.visibility = View.GONE
    adapter.setComments(comments)
  }

  override fun getCommentsFailed() {
    root.showSnackBar(getString(R.string.retrieve_assignment_comments_failed), Snackbar.LENGTH_LONG)
  }

  override fun commentAdded(comment: AssignmentComment) {
    refresh.visibility = View.VISIBLE
    emptyState.visibility = View.GONE
    adapter.addComment(comment)
    // itemCount - 1 is the last row; with 5 comments it scrolls to index 4. The attachment is then
    // cleared so that it is not sent with the next comment.
    comments.smoothScrollToPosition(adapter.itemCount - 1)
    addComment.removeAttachment()
  }

  override fun addCommentFailed() {
    root.showSnackBar(getString(R.string.add_comment_failed), Snackbar.LENGTH_LONG)
  }

  override fun sendLoading(active: Boolean) {
    addComment.setSendLoading(active)
  }

  override fun attached(attachment: AssignmentAttachment) {
    // Stored on the view so that onSendClicked passes it to presenter.addComment together with the
    // text.
    addComment.attachment = attachment
    addComment.attachmentIconVisible(true)
  }

  override fun attachFailed() {
    root.showSnackBar(getString(R.string.assignment_comment_attach_failed), Snackbar.LENGTH_LONG)
  }

  override fun commentAttachmentLoading(active: Boolean) {
    addComment.setAttachmentLoading(active)
  }

  override fun commentAttachmentLoaded() {
    // Returns without effect if no attachment has been tapped yet.
    adapter.deactivateProgress(lastCommentClicked ?: return)
  }

  override fun showEmptyState() {
    refresh.visibility = View.GONE
    emptyState.visibility = View.VISIBLE
  }

  override fun downloadAttachmentFailed() {
    root.showSnackBar(getString(R.string.download_assignmetn_attachment_failed), Snackbar.LENGTH_LONG)
  }

  companion object {
    /**
     * Intent extra key under which the launching screen must put the Parcelable Assignment.
     */
    const val ARG_ASSIGNMENT = "assignment"
  }
}
