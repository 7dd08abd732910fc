/*
 * Pairs the category screen's view and presenter: the presenter's getCategories ends in either
 * showCategories with the loaded list or getCategoriesFailed.
 */
package br.welvora.app.requests.categories

import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface RequestCategoryContract {

    interface View : BaseView<Presenter> {

        fun showCategories(categories: List<Category>)

        fun getCategoriesFailed()

    }

    interface Presenter : BasePresenter {

        fun getCategories()

    }

}
