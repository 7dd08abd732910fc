/*
 * Defines the two sides of the create-request screen. The Presenter receives the view's calls to
 * load categories, create a request and download a category's default attachment. The View
 * receives loading flags, results and failure callbacks back from it.
 */
package br.welvora.app.requests.create

import android.content.Context

import br.welvora.app.rest.entities.Request
import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface CreateRequestContract {

    interface Presenter : BasePresenter {
        fun getCategories()
        fun create(request: Request)
        fun downloadDefaultAttachment(context: Context, categoryId: String)
    }

    interface View : BaseView<Presenter> {
        fun categoriesLoading(active: Boolean)
        fun showCategories(categories: List<Category>)
        fun getCategoriesFailed()
        fun createFailed()
        fun created(request: Request)
        fun downloadingDefaultAttachment(active: Boolean)
        fun defaultAttachmentFailed()
    }
}
