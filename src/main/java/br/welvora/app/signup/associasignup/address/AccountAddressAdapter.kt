/*
 * Shows account matches as rows of their first address line and reports a tapped row through
 * onAddressClick. Assigning accounts replaces the whole list and redraws every row. Each holder
 * attaches its click listener once, in init, and keeps the match it was last bound to, so a
 * recycled row reports its current item rather than the one it was created for.
 */
package br.welvora.app.signup.associasignup.address

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.rest.entities.signup.AisAccountMatch

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_account_address.view.*

class AccountAddressAdapter : RecyclerView.Adapter<AccountAddressAdapter.AddressViewHolder>() {

    var onAddressClick: ((AisAccountMatch) -> Unit)? = null

    var accounts: List<AisAccountMatch> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_account_address, parent, false)
        return AddressViewHolder(view)
    }

    override fun getItemCount() = accounts.size

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.bind(accounts[position])
    }

    inner class AddressViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        var account: AisAccountMatch? = null

        init {
            containerView.root.setOnClickListener {
                // A tap before the first bind does nothing, because account is still null.
                account?.let {
                    onAddressClick?.invoke(it)
                }
            }
        }

        fun bind(accountMatch: AisAccountMatch) {
            account = accountMatch
            containerView.address.text = account?.address?.address1
        }
    }
}
