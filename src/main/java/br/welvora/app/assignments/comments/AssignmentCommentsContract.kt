/*
 * Contract between the comments screen and its presenter. The Presenter takes the requests to
 * fetch, post, upload and download, and the View receives loading toggles, results and failures.
 * Each request has a matching failure callback: getCommentsFailed, addCommentFailed, attachFailed
 * and downloadAttachmentFailed.
 */
package br.welvora.app.assignments.comments

import android.content.Context
import android.net.Uri

import br.welvora.app.rest.entities.Assignment
import br.welvora.app.rest.entities.AssignmentAttachment
import br.welvora.app.rest.entities.AssignmentComment

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface AssignmentCommentsContract {

  interface View : BaseView<Presenter> {

    fun sendLoading(active: Boolean)

    fun commentAttachmentLoading(active: Boolean)

    fun commentAttachmentLoaded()

    fun attached(attachment: AssignmentAttachment)

    fun showEmptyState()

    fun showComments(comments: List<AssignmentComment>)

    fun commentAdded(comment: AssignmentComment)

    fun attachFailed()

    fun getCommentsFailed()

    fun addCommentFailed()

    fun downloadAttachmentFailed()
  }

  interface Presenter : BasePresenter {

    fun getComments(assignmentId: String?)

    fun addComment(assignment: Assignment,
                   text: String,
                   attachment: AssignmentAttachment?)

    /**
     * The uri is nullable because the activity forwards whatever AttachmentUtils.dataToUri
     * returns.
     */
    fun uploadAttachment(context: Context, uri: Uri?)

    fun downloadCommentAttachment(context: Context, comment: AssignmentComment)
  }
}
