/*
 * Pairs the assignment list screen with its presenter: the presenter fetches by status or filters
 * by text, and the view shows results, an empty state or a failure.
 */
package br.welvora.app.assignments.list

import br.welvora.app.assignments.AssignmentStatus
import br.welvora.app.rest.entities.Assignment
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface AssignmentListContract {

    interface View : BaseView<Presenter> {

        fun showAssignments(assignments: List<Assignment>)

        fun getAssignmentsFailed()

        fun showEmptyState()
    }

    interface Presenter : BasePresenter {

        fun getAssignments(status: AssignmentStatus?)

        fun filter(query: String)
    }
}
