package br.welvora.app.widget.attachments.add

import android.content.Context
import android.net.Uri
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.Attachable

/**
 * General add attachment contract for all the attachment types
 */
interface AttachmentContract {
    /**
     * View definition
     */
    interface View : BaseView<Presenter> {
        /**
         * Notifies that the file is unsupported
         */
        fun unsupported()

        /**
         * Notifies that the upload has failed
         */
        fun uploadFailed()

        /**
         * Notifies that the file has been uploaded
         * @param attachment [Attachable] added to the list
         */
        fun uploaded(attachment: Attachable)
    }

    /**
     * Presenter definition
     */
    interface Presenter : BasePresenter {
        /**
         * Uploads the file to the [attachmentType] endpoint
         * @param context context to map the file
         * @param uri data to map
         * @param attachmentType type of the attachment
         * @param condoId condo being viewed
         */
        fun upload(context: Context, uri: Uri?, attachmentType: AttachmentType, condoId: String)
    }
}
