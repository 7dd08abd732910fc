/*
 * Hosts a sign-up flow started from a URI whose query parameters prefill the account, zip and name
 * fields, then shows an account retrieval step in R.id.container. Later steps are reached by
 * calling searchAccountByAddress, selectOwner and complete. Each builds a new fragment from the
 * lookup results and hands it to setFragment on the same container.
 */
package br.welvora.app.signup.associasignup

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import br.welvora.app.R
import br.welvora.app.extensions.setFragment
import br.welvora.app.rest.entities.signup.AisAccountMatch
import br.welvora.app.rest.entities.signup.AisPerson
import br.welvora.app.signup.associasignup.accountretrieval.AccountRetrievalFragment
import br.welvora.app.signup.associasignup.address.SearchByAddressFragment
import br.welvora.app.signup.associasignup.owners.SelectOwnerFragment
import br.welvora.app.signup.associasignup.register.RegisterFragment

class AssociaSignUpActivity : AppCompatActivity() {

    companion object {
        /**
         * Names of the query parameters read from the launching intent's data URI.
         */
        const val PARAM_ACCOUNT = "account"
        const val PARAM_ZIP = "zip"
        const val PARAM_INVITED_BY = "invitedBy"
        const val PARAM_FIRST_NAME = "firstName"
        const val PARAM_LAST_NAME = "lastName"
        const val PARAM_COMPANY = "company"
        const val PARAM_AIS_NAME = "aisName"
    }

    var account = ""
    var zip = ""
    /**
     * Assigned only when the intent carries a data URI; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var invitedBy: String
    var firstName = ""
    var lastName = ""
    var company  = ""
    var aisName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_associa_sign_up)
        val intent = intent
        val data = intent.data
        if (data != null) {
            // A missing parameter becomes an empty string, so a URI with only ?account=123 gives
            // account "123" and zip "".
            account = data.getQueryParameter(PARAM_ACCOUNT) ?: ""
            zip = data.getQueryParameter(PARAM_ZIP) ?: ""
            invitedBy = data.getQueryParameter(PARAM_INVITED_BY) ?: ""
            firstName = data.getQueryParameter(PARAM_FIRST_NAME) ?: ""
            lastName = data.getQueryParameter(PARAM_LAST_NAME) ?: ""
            company = data.getQueryParameter(PARAM_COMPANY) ?: ""
            aisName = data.getQueryParameter(PARAM_AIS_NAME) ?: ""
        }
        // invitedBy and aisName are read but not passed to this fragment.
        setFragment(R.id.container, AccountRetrievalFragment.newInstance(account, zip, firstName, lastName, company))
    }

    fun searchAccountByAddress(accounts: List<AisAccountMatch>) {
        setFragment(R.id.container, SearchByAddressFragment.newInstance(accounts))
    }

    fun selectOwner(account: AisAccountMatch) {
        setFragment(R.id.container, SelectOwnerFragment.newInstance(account))
    }

    fun complete(account: AisAccountMatch, owner: AisPerson) {
        // The register fragment is the only one given a tag, "tag_register".
        setFragment(R.id.container, RegisterFragment.newInstance(account, owner), "tag_register")
    }

}
