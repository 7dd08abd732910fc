/*
 * Defines how a delete-package screen and its presenter talk: the presenter deletes by id, and the
 * view gets the outcome.
 */
package br.welvora.app.packagedelivery.detail

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface DeletePackageContract {
    interface Presenter : BasePresenter {
        fun deletePackage(id: String)
    }

    interface View : BaseView<Presenter> {
        /**
         * Receives the service's Boolean result, so false arrives here and is not treated as an
         * error.
         */
        fun packageDeleted(deleted: Boolean)
        fun deleteFailed(e: Throwable)
    }
}
