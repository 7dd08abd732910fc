/*
 * Holds the full list of matches and derives what the view shows. Setting accounts pushes a copy
 * to the view, and a null value shows an empty list. filter pushes only the matches whose first
 * address line contains the query, ignoring case. A pick is routed by owner count: two owners go
 * to multipleOwners, and one or none go to completed.
 */
package br.welvora.app.signup.associasignup.address

import br.welvora.app.rest.api.AssociaAccountService
import br.welvora.app.rest.entities.signup.AisAccountMatch

import io.reactivex.disposables.CompositeDisposable

class SearchByAddressPresenter(
        val dataSource: AssociaAccountService,
        val view: SearchByAddressContract.View
) : SearchByAddressContract.Presenter {

    var accounts: ArrayList<AisAccountMatch>? = arrayListOf()
        set(value) {
            field = value
            view.updateList(value?.toList() ?: emptyList())
        }

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun accountPicked(account: AisAccountMatch) {
        if (account.account.owners.size > 1) {
            view.multipleOwners(account)
        } else {
            view.completed(account)
        }
    }

    override fun filter(query: String) {
        // Filtering always starts from the full list, so deleting characters widens the results
        // again.
        view.updateList(accounts?.filter {
            it.address.address1!!.toLowerCase().contains(query.toLowerCase())
        } ?: emptyList())
    }
}
