/*
 * Declares the view and presenter pair for the request list: the presenter loads and filters, the
 * view renders.
 */
package br.welvora.app.requests.list

import br.welvora.app.rest.entities.Request

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface RequestListContract {
    interface View : BaseView<Presenter> {
        fun showRequests(requests: List<Request>)

        fun showEmptyState()

        /**
         * Appends a later page.
         */
        fun addRequests(requests: List<Request>)

        fun getRequestsFailed()

    }

    interface Presenter : BasePresenter {
        fun getRequests()
        fun filter(query: String)
    }

}
