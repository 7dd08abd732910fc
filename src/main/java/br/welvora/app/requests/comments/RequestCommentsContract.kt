/*
 * Defines both sides of the request comments screen. The Presenter is given the request and then
 * fetches comments, posts comments, downloads comment attachments and uploads picked files. The
 * View gets one callback per outcome: success and failure pairs, plus boolean callbacks for work
 * in progress. attachFailed takes an optional string resource id, which defaults to null.
 */
package br.welvora.app.requests.comments

import android.content.Context
import android.net.Uri

import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.RequestComment

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface RequestCommentsContract {

    interface Presenter: BasePresenter {

        fun setRequest(request: Request)

        fun getComments()

        fun downloadCommentAttachment(context: Context, comment: RequestComment)

        fun comment(comment: String, attachment: AttachmentJson?)

        fun attach(context: Context, uri: Uri?)

    }

    interface View: BaseView<Presenter> {

        fun showComments(comments: List<RequestComment>)

        fun getCommentsFailed()

        fun showEmptyState()

        fun commentFailed()

        fun commentDownloaded()

        fun downloadCommentAttachmentFailed()

        fun commented(comment: RequestComment)

        fun commenting(active: Boolean)

        fun attached(attachment: AttachmentJson)

        fun attachFailed(message: Int? = null)

        fun attaching(active: Boolean)

    }

}
