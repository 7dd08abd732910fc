/*
 * Runs the comment screen for one request: it loads the request's comments, posts a new comment,
 * uploads a picked file as an attachment, and downloads and opens a comment's attachment. Each
 * action calls the data source on the io scheduler, handles the result on the main thread and
 * reports progress, success or failure to the view. All subscriptions go into one shared
 * CompositeDisposable, which unsubscribe clears. setRequest must be called before getComments or
 * comment, or both report failure at once.
 */
package br.welvora.app.requests.comments

import android.content.Context
import android.net.Uri
import android.util.Log

import br.welvora.app.R
import br.welvora.app.rest.api.RequestService
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.RequestComment
import br.welvora.app.util.AttachmentUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RequestCommentsPresenter(
    val dataSource: RequestService,
    val view: RequestCommentsContract.View
) : RequestCommentsContract.Presenter {

    /**
     * Set only by setRequest. getComments and comment need both it and its id to be non-null.
     */
    private var request: Request? = null
    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear disposes the running calls but keeps the container usable, so later actions can
        // still add to it.
        compositeDisposable.clear()
    }

    override fun getComments() {
        if (request == null || request!!.id == null) {
            view.getCommentsFailed()
            return
        }
        // doOnSubscribe shows the loading state, and doFinally hides it after success, error or
        // disposal. An empty comment list shows the empty state instead of an empty list.
        compositeDisposable.add(dataSource.getComments(request!!.id!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe(
                { response -> if (response.comments.isEmpty()) view.showEmptyState() else view.showComments(response.comments) },
                { view.getCommentsFailed() }))
    }

    override fun downloadCommentAttachment(context: Context, comment: RequestComment) {
        // Only the first attachment of the comment is used. first() throws on an empty list inside
        // map, so that case reaches downloadCommentAttachmentFailed. view.commentDownloaded is
        // called in every outcome.
        compositeDisposable.add(dataSource.downloadCommentAttachment(comment.id!!, 0)
            .subscribeOn(Schedulers.io())
            .map { response ->
                val attachment: AttachmentJson? = comment.attachments.first()
                // The body is written to disk in map, so the write runs on the io thread. The
                // attachment travels in the pair so its filenameExt is available when the file is
                // opened on the main thread. With no attachment the file is null and nothing
                // opens.
                Pair(attachment, attachment?.let { AttachmentUtils.writeResponseBodyToDisk(response, it.name) })
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.commentDownloaded() }
            .subscribe(
                { (attachment, file) ->
                    if (file != null) {
                        AttachmentUtils.openAttachment(
                            file,
                            attachment!!.filenameExt,
                            context
                        )
                    }
                },
                { view.downloadCommentAttachmentFailed() }
            ))
    }

    override fun comment(comment: String, attachment: AttachmentJson?) {
        if (request == null || request!!.id == null) {
            view.commentFailed()
            return
        }
        // listOfNotNull sends an empty attachment list when no attachment is given.
        compositeDisposable.add(dataSource.comment(
            request!!.id!!, RequestComment(
                text = comment,
                attachments = listOfNotNull(attachment)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.commenting(true) }
            .doFinally { view.commenting(false) }
            .subscribe(
                { commentResult -> view.commented(commentResult) },
                { view.commentFailed() }
            ))
    }

    override fun attach(context: Context, uri: Uri?) {
        if (uri == null) {
            Log.e(RequestCommentsPresenter::class.java.simpleName, "Uri is null")
            view.attachFailed()
            return
        }
        // A uri that uriToFilePart rejects with IllegalArgumentException gets a specific error
        // message. A null result gets the generic failure.
        val attachFile = try {
            AttachmentUtils.uriToFilePart(context, uri)
        } catch (e: IllegalArgumentException) {
            Log.e(RequestCommentsPresenter::class.java.simpleName, e.toString())
            view.attachFailed(R.string.google_drive_not_supported)
            return
        }
        if (attachFile == null) {
            Log.e(RequestCommentsPresenter::class.java.simpleName, "Path not supported")
            view.attachFailed()
            return
        }
        compositeDisposable.add(dataSource.uploadCommentAttachment(attachFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.attaching(true) }
            .doFinally { view.attaching(false) }
            .subscribe(
                { attachment -> view.attached(attachment) },
                { view.attachFailed() }
            ))
    }

    override fun setRequest(request: Request) {
        this.request = request
    }
}
