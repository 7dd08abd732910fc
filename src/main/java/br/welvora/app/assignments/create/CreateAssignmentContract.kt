/*
 * Links the assignment form screen to its presenter: the presenter's create and update each report
 * back through their own success and failure callbacks on the view.
 */
package br.welvora.app.assignments.create

import br.welvora.app.rest.entities.Assignment
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface CreateAssignmentContract {
    interface View : BaseView<Presenter> {
        fun created(assignment: Assignment)
        fun createFailed()
        fun updated(assignment: Assignment)
        fun updateFailed()
    }

    interface Presenter : BasePresenter {
        fun create(assignment: Assignment)
        fun update(assignment: Assignment)
    }
}
