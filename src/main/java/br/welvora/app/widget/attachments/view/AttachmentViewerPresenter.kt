/*
 * Downloads an attachment or a document through the attachment service on an io thread, writes the
 * response body to disk and opens the saved file. The view shows a loading state while each
 * request runs and is told of failures. Every subscription goes into one composite that
 * unsubscribe clears. Both download methods run the same chain and differ only in which URL, name
 * and extension they read.
 */
package br.welvora.app.widget.attachments.view

import android.content.ActivityNotFoundException
import br.welvora.app.rest.api.AttachmentService
import br.welvora.app.util.AttachmentUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.DocumentJson

class AttachmentViewerPresenter(val dataSource: AttachmentService,
                                val view: AttachmentViewerView) : AttachmentViewerContract.Presenter {

    /**
     * Holds running downloads so unsubscribe can cancel them together; clear, unlike dispose,
     * leaves the composite usable for later downloads.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun download(attachable: Attachable) {
        // Subscribing and observing both stay on the io scheduler, so the disk write and the open
        // call run off the main thread, and view callbacks arrive there too.
        val disposable = dataSource.downloadAttachment(attachable.fileUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe {
                    view.setLoading(true)
                }
                .doFinally {
                    // doFinally runs after success, error or disposal, so the loading state is
                    // switched off even when a download is cancelled.
                    view.setLoading(false)
                }
                .subscribe({
                    val file = AttachmentUtils.writeResponseBodyToDisk(it, attachable.name)
                    // When the write returns null, nothing is opened and no error reaches the
                    // view.
                    if (file != null) {
                        AttachmentUtils.openAttachment(file, attachable.filenameExt, view.context)
                    }
                }, {
                    // A missing app for the file type gets its own message; any other error goes
                    // to errorDownload.
                    if (it is ActivityNotFoundException) {
                        view.noActivity()
                    } else {
                        view.errorDownload(it)
                    }
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Same chain as download, but reads fullURL, name and filenameExt from the document.
     */
    override fun downloadDocument(document: DocumentJson) {
        val disposable = dataSource.downloadAttachment(document.fullURL)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe {
                    view.setLoading(true)
                }
                .doFinally {
                    view.setLoading(false)
                }
                .subscribe({
                    val file = AttachmentUtils.writeResponseBodyToDisk(it, document.name)
                    if (file != null) {
                        AttachmentUtils.openAttachment(file, document.filenameExt, view.context)
                    }
                }, {
                    if (it is ActivityNotFoundException) {
                        view.noActivity()
                    } else {
                        view.errorDownload(it)
                    }
                })

        compositeDisposable.add(disposable)
    }
}
