/*
 * Declares the view and presenter pair for the attachment viewer: the presenter starts downloads
 * of attachments or documents, and the view hears of failures.
 */
package br.welvora.app.widget.attachments.view

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.DocumentJson

interface AttachmentViewerContract {
    interface View : BaseView<Presenter> {

        fun errorDownload(e: Throwable)

        fun noActivity()

    }

    interface Presenter : BasePresenter {

        fun download(attachable: Attachable)

        fun downloadDocument(document: DocumentJson)

    }
}
