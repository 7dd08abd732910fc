/*
 * Pairs a demo-lead presenter, which takes a LeadInfoJson, with a view that is told of success or
 * failure.
 */
package br.welvora.app.onboarding.demo

import br.welvora.app.rest.entities.LeadInfoJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface RequestDemoContract {
    interface View : BaseView<Presenter> {
        fun onLeadSentSuccess()
        fun onLeadSentFailed(e: Throwable)
    }

    interface Presenter : BasePresenter {
        fun sendLead(lead: LeadInfoJson)
    }
}
