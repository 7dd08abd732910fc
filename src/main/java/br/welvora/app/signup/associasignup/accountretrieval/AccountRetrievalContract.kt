/*
 * Declares the view and presenter roles for looking up an account. The presenter takes a company
 * and the account number, zip and name inputs, and the view has five callbacks for the possible
 * outcomes.
 */
package br.welvora.app.signup.associasignup.accountretrieval

import br.welvora.app.rest.entities.signup.AisAccountMatch
import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

/**
 * Contract between account retrieval view and its presenter
 */
interface AccountRetrievalContract {

    interface View : BaseView<Presenter> {

        fun noAccountFound()

        fun retrievalFailed ()

        fun multipleAccounts(accounts: List<AisAccountMatch>)

        fun multipleOwners(account: AisAccountMatch)

        fun completed(account: AisAccountMatch)

    }

    interface Presenter : BasePresenter {

        fun setCompany (company: String)

        fun retrieveAccount(accountNumber: String, zipCode: String, firstName: String, lastName: String)

    }

}
