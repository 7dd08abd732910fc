/*
 * Declares the presenter that a rating dialog uses to send feedback for a condo.
 */
package br.welvora.app.widget.rating

import br.welvora.app.rest.entities.FeedbackJson

import io.solmetia.core.BasePresenter

interface RatingContract {

    interface Presenter: BasePresenter {
        fun send(condoId: String, feedback: FeedbackJson)
    }
}
