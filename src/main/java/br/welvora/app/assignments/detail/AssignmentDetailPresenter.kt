/*
 * Runs assignment detail requests against the service on the io scheduler and reports results to
 * the view on the main thread. Each request turns a loading indicator on at subscribe and off in
 * doFinally, so it goes off after success, error or disposal. Every subscription goes into one
 * CompositeDisposable, which unsubscribe clears.
 */
package br.welvora.app.assignments.detail

import android.content.Context
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import br.welvora.app.util.AttachmentUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AssignmentDetailPresenter(
    val dataSource: AssignmentService,
    val view: AssignmentDetailContract.View) : AssignmentDetailContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear disposes pending requests but keeps the container usable, so later requests are
        // still tracked.
        compositeDisposable.clear()
    }

    override fun deleteAssignment(assignment: Assignment) {
        // id!! throws before any request is made when the assignment has no id.
        val disposable = dataSource
            .delete(assignment.id!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({
                view.deleted()
            }, {
                view.deleteFailed()
            })

        compositeDisposable.add(disposable)
    }

    override fun update(assignment: Assignment) {
        val disposable = dataSource
            .update(assignment)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ assignment ->
                view.updated(assignment)
            }, {
                view.updateFailed()
            })

        compositeDisposable.add(disposable)
    }

    override fun downloadAttachment(context: Context, assignment: Assignment, index: Int) {
        val disposable = dataSource
            .downloadAttachment(assignment.id!!, index)
            .subscribeOn(Schedulers.io())
            .map { response ->
                val attachment = assignment.attachments!![index]
                // If attachments is null or the index is out of range, this map throws, and the
                // error path calls downloadAttachmentFailed. A null entry gives a null file, so
                // nothing is opened and no error is shown. The disk write comes before observeOn,
                // so it runs on the io thread.
                Pair(attachment, attachment?.let { AttachmentUtils.writeResponseBodyToDisk(response, it.name) })
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.attachmentLoading(true) }
            .doFinally { view.attachmentLoading(false) }
            .subscribe({ (attachment, file) ->
                file?.let { AttachmentUtils.openAttachment(it, attachment.extension, context) }
            }, {
                view.downloadAttachmentFailed()
            })

        compositeDisposable.add(disposable)
    }
}
