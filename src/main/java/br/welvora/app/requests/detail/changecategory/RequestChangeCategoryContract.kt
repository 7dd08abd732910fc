/*
 * Defines the two sides of the category screen: the view shows loaded categories or a failure, and
 * the presenter loads them and holds the chosen category.
 */
package br.welvora.app.requests.detail.changecategory

import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface RequestChangeCategoryContract {
    interface View : BaseView<Presenter> {
        fun showCategories(categories: List<Category>)

        fun getCategoriesFailed()
    }

    interface Presenter : BasePresenter {

        fun getCategories()

        var category: Category?
    }
}
