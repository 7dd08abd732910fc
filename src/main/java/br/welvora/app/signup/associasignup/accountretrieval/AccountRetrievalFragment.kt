/*
 * Collects an account number, zip code, first and last name, hands them to a presenter that
 * queries the account service, and passes the outcome on to the hosting signup activity. The
 * presenter is built and subscribed in onAttach and unsubscribed in onDetach. Arguments prefill
 * the fields in onViewCreated, and a search starts at once when all four are filled. A text
 * watcher re-checks the fields on every edit to enable or disable the go button, and setLoading
 * turns the same button off while a request runs.
 */
package br.welvora.app.signup.associasignup.accountretrieval

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.extensions.htmlFields
import br.welvora.app.rest.api.AssociaAccountService
import br.welvora.app.rest.entities.signup.AisAccountMatch
import br.welvora.app.signup.associasignup.AssociaSignUpActivity

import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.fragment_account_retrieval.*
import kotlinx.android.synthetic.main.fragment_account_retrieval.view.*

class AccountRetrievalFragment : Fragment(), AccountRetrievalContract.View {
    // Assigned in onAttach, so touching it before the fragment is attached throws.
    override lateinit var presenter: AccountRetrievalContract.Presenter

    companion object {
        private const val ACCOUNT = "account"
        private const val ZIP = "owner"
        private const val FIRST_NAME = "firstName"
        private const val LAST_NAME = "lastName"
        private const val COMPANY = "company"
        /**
         * Puts the values into the arguments bundle, which onViewCreated reads back; company has
         * no field of its own and goes straight to the presenter.
         */
        fun newInstance(account: String, zip: String, firstName: String, lastName: String, company: String): AccountRetrievalFragment {
            return AccountRetrievalFragment().apply {
                val bundle = Bundle()
                bundle.putString(ACCOUNT, account)
                bundle.putString(ZIP, zip)
                bundle.putString(FIRST_NAME, firstName)
                bundle.putString(LAST_NAME, lastName)
                bundle.putString(COMPANY, company)
                arguments = bundle
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Each attach builds a new presenter; its subscribe sets this property to the same
        // instance again.
        presenter = AccountRetrievalPresenter(
                AssociaAccountService.Factory.create(),
                this)
        presenter.subscribe()
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the presenter's disposables, so a lookup still running no longer reaches this
        // view.
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_retrieval, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        htmlFields(view.accountNumberLabel, view.zipCodeLabel, view.firstNameLabel, view.lastNameLabel)

        view.go.setOnClickListener { getAccounts() }

        view.accountNumberTip.setOnClickListener { showTip() }
        view.trouble.setOnClickListener { havingTrouble() }

        // Prefill runs before the watchers below are added, so these setText calls do not touch
        // the go button; the isValid check at the end handles the prefilled state once.
        arguments?.let {
            accountNumber.setText(it.getString(ACCOUNT))
            zipCode.setText(it.getString(ZIP))
            firstName.setText(it.getString(FIRST_NAME))
            lastName.setText(it.getString(LAST_NAME))
            presenter.setCompany(it.getString(COMPANY))
        }

        accountNumber.addTextChangedListener(validateFields)
        zipCode.addTextChangedListener(validateFields)
        firstName.addTextChangedListener(validateFields)
        lastName.addTextChangedListener(validateFields)

        // Starts the lookup straight away when the arguments filled every field.
        if (isValid()) getAccounts()
    }

    private val validateFields = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Runs on every keystroke in any of the four fields; for example, erasing the last name
        // disables go.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            go.isEnabled = isValid()
        }
    }

    // The guard covers a go tap while a field is empty. After the request is sent, the entered
    // values are copied to the activity so it keeps what the user typed.
    private fun getAccounts() {
        if (!isValid()) {
            root?.showSnackBar(R.string.fill_all_fields, Snackbar.LENGTH_LONG)
            return
        }

        val accountNumber = accountNumber.text.toString()
        val zipCode = zipCode.text.toString()
        val firstName = firstName.text.toString()
        val lastName = lastName.text.toString()

        presenter.retrieveAccount(accountNumber, zipCode, firstName, lastName)

        parent?.account = accountNumber
        parent?.zip = zipCode
        parent?.firstName = firstName
        parent?.lastName = lastName
    }

    private fun showTip() {
        createDialog(R.string.associa_signup_what_account, R.string.associa_signup_what_account_desc)
    }

    private fun havingTrouble() {
        createDialog(R.string.associa_signup_trouble, R.string.associa_signup_trouble_desc)
    }

    // Needs an attached context; a click after detach would throw on the null assertion.
    private fun createDialog(title: Int, message: Int) {
        AlertDialog.Builder(context!!)
            .setMessage(message)
            .setTitle(title)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    // A safe cast that gives null when the fragment is detached or hosted elsewhere, so each
    // parent call is then skipped.
    private val parent: AssociaSignUpActivity?
        get() = activity as? AssociaSignUpActivity

    override fun setLoading(active: Boolean) {
        // Uses a null-safe call because the result can arrive after the view is gone.
        go?.isEnabled = !active
    }

    override fun multipleAccounts(accounts: List<AisAccountMatch>) {
        parent?.searchAccountByAddress(accounts)
    }

    override fun multipleOwners(account: AisAccountMatch) {
        parent?.selectOwner(account)
    }

    override fun completed(account: AisAccountMatch) {
        // The presenter calls this only for a single matched account with at most one owner, and
        // its first owner is used.
        parent?.complete(account, account.account.owners.first())
    }

    override fun noAccountFound() {
        // The snackbar action moves focus back to the account number so the user can correct it.
        root?.showSnackBar(getString(R.string.associa_signup_no_account_found), Snackbar.LENGTH_LONG, getString(R.string.ok)) {
            accountNumber.requestFocus()
        }
        // Clears the company stored on the activity after an unsuccessful lookup.
        parent?.company = ""
    }

    override fun retrievalFailed() {
        root?.showSnackBar(R.string.associa_signup_retrieve_account_failed, Snackbar.LENGTH_LONG)
        parent?.company = ""
    }

    // Only checks that the fields are non-empty, so a single space counts as filled.
    private fun isValid(): Boolean {
        return accountNumber.text.isNotEmpty() && zipCode.text.isNotEmpty() && firstName.text.isNotEmpty() && lastName.text.isNotEmpty()
    }
}
