/*
 * Declares the assignment detail screen's two sides: the presenter takes delete, update and
 * attachment download requests, and the view gets one success or failure callback per request,
 * plus on and off calls for attachment loading.
 */
package br.welvora.app.assignments.detail

import android.content.Context
import br.welvora.app.rest.entities.Assignment
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface AssignmentDetailContract {

    interface View : BaseView<Presenter> {

        fun deleted()

        fun deleteFailed()

        fun updated(assignment: Assignment)

        fun attachmentLoading(active: Boolean)

        fun updateFailed()

        fun downloadAttachmentFailed()
    }

    interface Presenter : BasePresenter {

        fun deleteAssignment(assignment: Assignment)

        fun downloadAttachment(context: Context, assignment: Assignment, index: Int)

        fun update(assignment: Assignment)
    }
}
