/*
 * Runs the shift log screen's requests through ShiftLogsService on the IO scheduler and hands each
 * result or error back to the view on the Android main thread. Every request's disposable goes
 * into one shared CompositeDisposable, so unsubscribe cancels all pending work at once. subscribe
 * must run first so the view holds this presenter. Most requests bracket their work with a
 * progress flag that is set in doOnSubscribe and cleared in doFinally.
 */
package br.welvora.app.shiftlogs.list

import android.content.Context
import android.net.Uri
import android.util.Log

import br.welvora.app.rest.api.ShiftLogsService
import br.welvora.app.rest.entities.shiftlogs.ShiftLogsJson
import br.welvora.app.util.AttachmentUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ShiftLogsListPresenter(val dataSource: ShiftLogsService,
                             val view: ShiftLogsListContract.View)
    : ShiftLogsListContract.Presenter {
    override fun subscribe() {
        this.view.presenter = this
    }

    /**
     * clear() disposes the current subscriptions but leaves the container usable, unlike
     * dispose(). Requests made after unsubscribe are therefore still tracked.
     */
    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    private var compositeDisposable = CompositeDisposable()

    override fun getShiftLogs(page: Int, searchFor: String) {
        // Pages hold 10 items. For example, page 1 with an empty result shows the empty state, and
        // page 1 with items replaces the list. Page 3 is appended as it comes back, even when it
        // is empty.
        val disposable = dataSource.getShiftLogs(page, 10, searchFor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Only the first page turns the loading indicator on, but doFinally turns it
                    // off after every page.
                    if (page == 1) {
                        view.setLoading(true)
                    }
                }
                .doFinally {
                    view.setLoading(false)
                }
                .subscribe({
                    if (it.isEmpty() && page == 1) {
                        view.showNoShiftLogs()
                    } else if (page == 1) {
                        view.showShiftLogs(it)
                    } else {
                        view.addShiftLogs(it)
                    }
                }, {
                    view.showError(it)
                })
        compositeDisposable.add(disposable)
    }
    override fun addShiftLog(shiftLogJson: ShiftLogsJson) {
        // The view receives the log object the server returns, not the one passed in.
        val disposable = dataSource.postShiftLog(shiftLogJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.addShiftLogsLoading(true)
                }
                .doFinally {
                    view.addShiftLogsLoading(false)
                }
                .subscribe({
                    view.shiftLogAdded(it)
                }, {
                    view.shiftLogAddFailed(it)
                })

        compositeDisposable.add(disposable)
    }

    override fun saveAttachment(context: Context, uri: Uri) {
        // Resolving the content Uri to a path can throw. That failure is reported as an upload
        // failure and nothing is sent.
        val file = try {
            File(AttachmentUtils.getPath(context, uri))
        } catch (e: Exception) {
            view.attachmentUploadFailed(e)
            return
        }

        // getType can return null, so the elvis fallback keeps MediaType.parse from receiving
        // null.
        val fileType = context.contentResolver.getType(uri)

        val requestBody = RequestBody.create(MediaType.parse(fileType ?: ""), file)
        // The file is sent in the multipart form field named "file", using the local file's name.
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)

        val disposable = dataSource.uploadAttachment(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.uploadAttachmentLoading(true)
                }
                .doFinally {
                    view.uploadAttachmentLoading(false)
                }
                .subscribe({
                    view.attachmentUploaded(it)
                }, {
                    view.attachmentUploadFailed(it)
                })
        compositeDisposable.add(disposable)
    }

    override fun censorLog(shiftLogId: String) {
        // Unlike the other requests, censoring reports no progress. The view only hears the
        // returned log or the error.
        val disposable = dataSource.censorLog(shiftLogId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.logCensored(it)
                }, {
                    view.censorFailed(it)
                })
        compositeDisposable.add(disposable)
    }

    override fun downloadAttachment(shiftLogJson: ShiftLogsJson) {
        // The log needs a non-null id and at least one attachment. A null id throws here, before
        // any request exists. The body is written to disk on the IO thread under the first
        // attachment's name, and an empty attachment list or a null from the write step becomes an
        // error sent to showAttachmentError.
        val disposable = dataSource.download(shiftLogJson.id!!, "0")
                .subscribeOn(Schedulers.io())
                .map { AttachmentUtils.writeResponseBodyToDisk(it, shiftLogJson.attachments!![0].name)!! }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.downloadingAttachment(true)
                }
                .doFinally {
                    view.downloadingAttachment(false)
                }
                .subscribe({ file ->
                    view.showAttachment(file, shiftLogJson.attachments!![0].filenameExt)
                }, {
                    view.showAttachmentError(it)
                    // Besides showing the error, the failure is logged with the class name as tag.
                    Log.e(javaClass.simpleName, it.localizedMessage, it)
                })
        compositeDisposable.add(disposable)
    }

}
