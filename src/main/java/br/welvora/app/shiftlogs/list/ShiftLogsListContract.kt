/*
 * Declares the two sides of the shift log list screen. The view exposes result, error and progress
 * callbacks. The presenter exposes requests for paging, posting, censoring and attachment
 * transfer, and answers each one through those callbacks.
 */
package br.welvora.app.shiftlogs.list

import android.content.Context
import android.net.Uri

import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.shiftlogs.ShiftLogsJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

import java.io.File

/**
 * This specifies the contract between the view and the presenter.
 */
interface ShiftLogsListContract {
    /**
     * Progress callbacks take true when a request starts and false when it ends. Each operation
     * also has its own success and failure callbacks, so the view can tell which request failed.
     */
    interface View : BaseView<Presenter> {
        fun showShiftLogs(shiftLogs: List<ShiftLogsJson>)
        fun showError(e: Throwable)
        fun showAttachment(file: File, ext: String)
        fun showAttachmentError(e: Throwable)
        fun downloadingAttachment(isDownloading: Boolean)
        fun addShiftLogs(shiftLogs: List<ShiftLogsJson>)
        fun showNoShiftLogs()
        fun addShiftLogsLoading(isPosting: Boolean)
        fun shiftLogAdded(shiftLog: ShiftLogsJson)
        fun uploadAttachmentLoading(isUploading: Boolean)
        fun attachmentUploadFailed(e: Throwable)
        fun attachmentUploaded(attachment: AttachmentJson)
        fun logCensored(shiftLogJson: ShiftLogsJson)
        fun shiftLogAddFailed(e: Throwable)
        fun censorFailed(e: Throwable)
    }

    interface Presenter : BasePresenter {
        /**
         * In the presenter, page 1 is a fresh load that ends in showShiftLogs or showNoShiftLogs.
         * Any later page is appended through addShiftLogs.
         */
        fun getShiftLogs(page: Int, searchFor: String)
        fun downloadAttachment(shiftLogJson: ShiftLogsJson)
        fun addShiftLog(shiftLogJson: ShiftLogsJson)
        fun saveAttachment(context: Context, uri: Uri)
        fun censorLog(shiftLogId: String)
    }
}
