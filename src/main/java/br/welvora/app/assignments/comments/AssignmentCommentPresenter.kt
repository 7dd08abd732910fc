/*
 * Connects the comments screen to AssignmentService for four actions: loading an assignment's
 * comments, posting a comment with at most one attachment, uploading a picked file as an
 * attachment, and downloading and opening a comment's attachment. Each request does its work on
 * the io scheduler and delivers results on the main thread. Loading, posting and uploading switch
 * a view loading flag on at subscription and off in doFinally, so the flag is cleared on both
 * success and error. Every Disposable goes into one CompositeDisposable, so calling unsubscribe
 * cancels whatever is still in flight. The view's presenter field is set only by subscribe.
 */
package br.welvora.app.assignments.comments

import android.content.Context
import android.net.Uri
import android.util.Log
import br.welvora.app.assignments.detail.AssignmentDetailPresenter
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import br.welvora.app.rest.entities.AssignmentAttachment
import br.welvora.app.rest.entities.AssignmentComment
import br.welvora.app.util.AttachmentUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AssignmentCommentPresenter(
        val dataSource: AssignmentService,
        val view: AssignmentCommentsContract.View) : AssignmentCommentsContract.Presenter {

    /**
     * Shared by all requests; clear() disposes the current ones but stays usable for later calls.
     */
    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getComments(assignmentId: String?) {
        if (assignmentId != null) {
            // An empty result shows the empty state instead of an empty list, and any error ends
            // in getCommentsFailed.
            val disposable = dataSource.getComments(assignmentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view.setLoading(true) }
                    .doFinally { view.setLoading(false) }
                    .subscribe({ comments ->
                        if (comments.isEmpty()) view.showEmptyState() else view.showComments(comments)
                    }, { view.getCommentsFailed() })
            compositeDisposable.add(disposable)
        } else {
            // With no id the failure is reported at once, with no request and no loading flag.
            view.getCommentsFailed()
        }
    }

    override fun addComment(assignment: Assignment, text: String, attachment: AssignmentAttachment?) {
        if (assignment.id != null) {
            // The attachments list is set only when an attachment was given; otherwise it keeps
            // its default.
            val comment = AssignmentComment().apply {
                this.text = text
                attachment?.let { this.attachments = listOf(it) }
            }
            // The `!!` repeats the null check above and cannot fail on this path.
            val disposable = dataSource.addComment(assignment.id!!, comment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view.sendLoading(true) }
                    .doFinally { view.sendLoading(false) }
                    .subscribe({ result ->
                        view.commentAdded(result)
                    }, {
                        view.addCommentFailed()
                    })
            compositeDisposable.add(disposable)
        } else {
            view.addCommentFailed()
        }
    }

    override fun uploadAttachment(context: Context, uri: Uri?) {
        if (uri == null) {
            Log.e(AssignmentDetailPresenter::class.java.simpleName, "Uri is null")
            view.attachFailed()
            return
        }
        // A null part takes the else branch, which logs and reports failure without uploading.
        val filePart = AttachmentUtils.uriToFilePart(context, uri)
        if (filePart != null) {
            val disposable = dataSource.uploadCommentAttachment(filePart)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view.commentAttachmentLoading(true) }
                    .doFinally { view.commentAttachmentLoading(false) }
                    .subscribe({ attachment ->
                        view.attached(attachment)
                    }, {
                        view.attachFailed()
                    })
            compositeDisposable.add(disposable)
        } else {
            Log.e(AssignmentCommentPresenter::class.java.simpleName, "Path not supported")
            view.attachFailed()
        }
    }

    override fun downloadCommentAttachment(context: Context, comment: AssignmentComment) {
        // The comment's id must be set, because `!!` throws here, before any request is built.
        // Index 0 matches the first() attachment used in map.
        val disposable = dataSource.downloadCommentAttachment(comment.id!!, 0)
                .subscribeOn(Schedulers.io())
                .map { responseBody ->
                    val attachment = comment.attachments?.first()
                    // Only the first attachment is written and opened. With a null list nothing
                    // happens. An empty list makes first() throw, which RxJava routes to the error
                    // handler.
                    // write the server response to disk
                    Pair(attachment, attachment?.let { AttachmentUtils.writeResponseBodyToDisk(responseBody, it.name) })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.commentAttachmentLoaded() }
                .subscribe({ (attachment, file) ->
                    if (file != null) {
                        // open the attachment
                        AttachmentUtils.openAttachment(file, attachment!!.extension, context)
                    }
                }, {
                    // Errors from the download or the disk write land here;
                    // commentAttachmentLoaded still runs through doFinally.
                    view.downloadAttachmentFailed()
                })
        // Tracked so that unsubscribe also cancels a download still in progress.
        compositeDisposable.add(disposable)
    }

}
