/*
 * Lets the user pick one owner of a matched account and hands the account and owner to
 * AssociaSignUpActivity.complete. newInstance stores the account as a Parcelable argument,
 * onCreate reads it back, and onViewCreated disables the proceed button before adding one
 * OwnerItem per owner. Checking a row unchecks the others and records its owner, while unchecking
 * clears the selection and disables the button.
 */
package br.welvora.app.signup.associasignup.owners

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import br.welvora.app.R
import br.welvora.app.rest.entities.signup.AisAccountMatch
import br.welvora.app.rest.entities.signup.AisPerson
import br.welvora.app.signup.associasignup.AssociaSignUpActivity

import io.solmetia.core.extensions.requireView

class SelectOwnerFragment: Fragment() {

    private var account: AisAccountMatch? = null

    private var selectedOwner: AisPerson? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null if the fragment was built without newInstance, and then no rows are shown and
        // the button does nothing.
        account = arguments?.getParcelable(ACCOUNT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_owner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts disabled because no row is checked yet.
        proceedEnabled(false)
        displayOwners()

        requireView().findViewById<Button>(R.id.go).setOnClickListener {
            selectOwner()
        }
    }

    private fun selectOwner() {
        account?.let { a ->
            selectedOwner?.let { o ->
                (activity as AssociaSignUpActivity).complete(a, o)
            }
        }
    }

    private fun displayOwners() {
        account?.let { a ->
            a.account.owners.forEach { o ->
                OwnerItem(context!!).let { i ->
                    i.owner = o
                    // Unchecking the other rows in deselectAll fires their listeners with false
                    // before this row sets selectedOwner, so this row's assignment comes last.
                    // Example: rows A and B, with A checked. Checking B unchecks A, which sets
                    // selectedOwner to null and turns the button off. Control then returns to B,
                    // which sets selectedOwner to B and enables the button.
                    i.onChecked = { item, owner, checked ->
                        if (checked)
                            deselectAll(item)
                        selectedOwner = if (checked) owner else null
                        proceedEnabled(checked)
                    }
                    requireView().findViewById<LinearLayout>(R.id.owners).addView(i)
                }
            }
        }
    }

    private fun deselectAll(view: OwnerItem) {
        // Casts every other child to OwnerItem, so the owners container must hold only OwnerItem
        // views.
        requireView().findViewById<LinearLayout>(R.id.owners).let { o ->
            (0 until o.childCount)
                    .map { o.getChildAt(it) }
                    .filter { it !== view }
                    .map { it as OwnerItem }
                    .forEach { it.setChecked(false) }
        }
    }

    /**
     * Enables the proceed button when at least one row is checked.
     */
    private fun validateForm() {
        var valid = false
        requireView().findViewById<LinearLayout>(R.id.owners).let { o ->
            (0 until o.childCount)
                    .map { o.getChildAt(it) as OwnerItem }
                    .filter { it.isChecked() }
                    .forEach { valid = true }
        }
        proceedEnabled(valid)
    }

    private fun proceedEnabled(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.go).isEnabled = enabled
    }

    companion object {
        /**
         * Bundle key that newInstance writes and onCreate reads.
         */
        const val ACCOUNT = "account"

        fun newInstance(account: AisAccountMatch): SelectOwnerFragment {
            val fragment = SelectOwnerFragment()
            val args = Bundle()
            args.putParcelable(ACCOUNT, account)
            fragment.arguments = args
            return fragment
        }
    }
}
