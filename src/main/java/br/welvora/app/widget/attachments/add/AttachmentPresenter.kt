/*
 * Uploads a file picked by URI to the endpoint of an AttachmentType and reports the result to its
 * view. upload turns the URI into a multipart part, sends it on the io scheduler and delivers the
 * result on the main thread, showing the view's loading state around the request. Each pending
 * request is kept in one CompositeDisposable, so unsubscribe disposes uploads still in flight.
 */
package br.welvora.app.widget.attachments.add

import android.content.Context
import android.net.Uri
import android.util.Log
import br.welvora.app.rest.api.AttachmentService
import br.welvora.app.util.AttachmentUtils
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.Attachable

/**
 * General add attachment presenter for all the attachment types
 * @constructor Creates the presenter and linked to the view
 * @param view [AttachmentContract.View] view associated to the presenter
 */
class AttachmentPresenter(val view: AttachmentContract.View) : AttachmentContract.Presenter {

    /**
     * A generic data source to solve the attachment
     */
    val dataSource: AttachmentService = AttachmentService.Factory.create()
    /** The CompositeDisposable to guarantee finish the subscription of RxJava */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        // clear disposes pending uploads but keeps the container usable, so later uploads can
        // still be added to it.
        compositeDisposable.clear()
    }

    override fun upload(context: Context, uri: Uri?, attachmentType: AttachmentType, condoId: String) {
        // A null URI fails at once, without a request.
        if (uri == null) {
            Log.e(AttachmentPresenter::class.java.simpleName, "Uri is null")
            view.uploadFailed()
            return
        }
        try {
            val part = AttachmentUtils.uriToFilePart(context, uri)

            // A null part means the URI could not be mapped to a file; it is reported as a failed
            // upload, not as unsupported.
            if (part == null) {
                Log.e(AttachmentPresenter::class.java.simpleName, "Path not supported")
                view.uploadFailed()
                return
            }

            val disposable = dataSource.uploadAttachment(attachmentType.attachmentEndpoint, part, condoId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        view.setLoading(true)
                    }
                    .doFinally {
                        // doFinally runs after success and after error, so the loading state is
                        // always turned off.
                        view.setLoading(false)
                    }
                    .subscribe({
                        // The body is parsed into the type's target class; for example, MESSAGE
                        // yields a MessageAttachment.
                        val json = Gson().fromJson(it.string(), attachmentType.target)
                        view.uploaded(json as Attachable)
                        Log.i(AttachmentPresenter::class.java.simpleName, "Attachment uploaded")
                    }, {
                        view.uploadFailed()
                        Log.e(AttachmentPresenter::class.java.simpleName, it.message, it)
                    })


            this.compositeDisposable.add(disposable)

        } catch (ex: Throwable) {
            // An IllegalArgumentException thrown while building or starting the request means the
            // file is unsupported; any other throwable counts as a failed upload.
            return when (ex) {
                is IllegalArgumentException -> view.unsupported()
                else -> view.uploadFailed()
            }
        }
    }
}
