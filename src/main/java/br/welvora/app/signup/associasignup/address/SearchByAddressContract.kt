/*
 * Defines both sides of the address search screen: the view shows filtered matches and the result
 * of a pick, and the presenter takes typed queries and the chosen match.
 */
package br.welvora.app.signup.associasignup.address

import br.welvora.app.rest.entities.signup.AisAccountMatch

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface SearchByAddressContract {

    interface View : BaseView<Presenter> {

        fun retrievalFailed()

        fun completed(account: AisAccountMatch)

        /**
         * Called when the picked match's account has more than one owner, so an owner must still
         * be chosen.
         */
        fun multipleOwners(account: AisAccountMatch)

        fun updateList(accounts: List<AisAccountMatch>)

    }

    interface Presenter : BasePresenter {

        fun accountPicked(account: AisAccountMatch)

        fun filter(query: String)

    }
}
