/*
 * Declares the contract between the request-detail screen and its presenter. The presenter takes
 * status, category and attachment actions, and the view receives their outcomes through matching
 * success, failure and loading callbacks.
 */
package br.welvora.app.requests.detail

import android.content.Context
import br.welvora.app.requests.RequestStatus
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.discussion.trustee.category.Category
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.viewers.Viewer

interface RequestDetailContract {
    interface View : BaseView<Presenter> {
        fun statusChanged(status: RequestStatus)
        fun statusChangeFailed()
        fun changeCategoryFailed()
        fun downloadAttachmentFailed()
        fun categoryChanged(categoryName: String)
        fun attachmentLoading(active: Boolean)
        /**
         * The viewer is nullable, so implementations must handle having no viewer to show.
         */
        fun showSeenBy(viewer: Viewer?)
    }

    interface Presenter : BasePresenter {
        fun view()
        fun changeStatus(status: RequestStatus)
        fun changeCategory(category: Category)
        val currentStatus: RequestStatus
        fun downloadAttachment(context: Context, request: Request, index: Int)
    }
}
