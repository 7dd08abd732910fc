/*
 * Hosts the address search screen. It builds and subscribes its presenter once in onCreate and
 * unsubscribes it in onDestroy, so the presenter outlives view recreation. In onViewCreated it
 * wires the list, its tap handler and the text field, then gives the presenter the matches passed
 * in through newInstance. Typed text goes to filter and taps go to accountPicked. The presenter
 * answers through updateList, completed or multipleOwners, and the last two are forwarded to the
 * hosting AssociaSignUpActivity.
 */
package br.welvora.app.signup.associasignup.address

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.extensions.htmlFields
import br.welvora.app.rest.api.AssociaAccountService
import br.welvora.app.rest.entities.signup.AisAccountMatch
import br.welvora.app.signup.associasignup.AssociaSignUpActivity
import br.welvora.app.signup.associasignup.accountretrieval.AccountRetrievalFragment

import io.solmetia.core.extensions.onTextChanged

import kotlinx.android.synthetic.main.fragment_search_address.*

class SearchByAddressFragment : Fragment(), SearchByAddressContract.View {

    val adapter: AccountAddressAdapter = AccountAddressAdapter()

    override lateinit var presenter: SearchByAddressContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SearchByAddressPresenter(AssociaAccountService.Factory.create(), this)
        presenter.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        htmlFields(addressLabel)
        accounts.layoutManager = LinearLayoutManager(context)
        accounts.adapter = adapter
        // Presenter setup in onCreate must come first, since these handlers and the argument
        // hand-off below use it.
        adapter.onAddressClick = {
            presenter.accountPicked(it)
        }
        address.onTextChanged(onTextChanged = {
            presenter.filter(it.toString())
        })
        (presenter as SearchByAddressPresenter).accounts = arguments?.getParcelableArrayList(ACCOUNTS)
    }

    override fun multipleOwners(account: AisAccountMatch) {
        (activity as AssociaSignUpActivity).selectOwner(account)
    }

    // Reached only when the account has at most one owner, and first() throws
    // NoSuchElementException on an empty owner list.
    override fun completed(account: AisAccountMatch) {
        (activity as AssociaSignUpActivity).complete(account, account.account.owners.first())
    }

    override fun updateList(accounts: List<AisAccountMatch>) {
        adapter.accounts = accounts
    }

    override fun retrievalFailed() {
        Log.e(AccountRetrievalFragment::class.java.simpleName, "Failed")
    }

    override fun setLoading(active: Boolean) {
    }

    companion object {
        const val ACCOUNTS = "accounts"

        /**
         * The matches are copied into an ArrayList because putParcelableArrayList accepts only
         * that type. onViewCreated reads them back under the same ACCOUNTS key.
         */
        fun newInstance(accounts: List<AisAccountMatch>) =
                SearchByAddressFragment().apply {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList(ACCOUNTS, ArrayList(accounts))
                    arguments = bundle
                }
    }

}
