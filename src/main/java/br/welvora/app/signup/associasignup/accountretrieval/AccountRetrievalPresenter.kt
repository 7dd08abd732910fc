/*
 * Runs the account lookup on the IO scheduler and turns its response into calls on the view on the
 * main thread. The company given through setCompany goes with every lookup. Each request's
 * disposable is stored so that unsubscribe can cancel all of them.
 */
package br.welvora.app.signup.associasignup.accountretrieval

import android.util.Log

import br.welvora.app.rest.api.AssociaAccountService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AccountRetrievalPresenter(val dataSource: AssociaAccountService, val view: AccountRetrievalContract.View)
    : AccountRetrievalContract.Presenter {

    val compositeDisposable = CompositeDisposable()
    /**
     * Stays empty until setCompany is called and is sent as it is.
     */
    private var company = ""

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }


    /**
     * The view sees setLoading(true) at subscription and setLoading(false) in doFinally, whether
     * the request succeeds or fails.
     */
    override fun retrieveAccount(accountNumber: String, zipCode: String, firstName: String, lastName: String) {
        val disposable = dataSource.retrieveAccount(accountNumber, zipCode, firstName, lastName, company)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe({
                    // 204 No Content: no matching account
                    if (it.code() == 204) {
                        view.noAccountFound()
                    } else {
                        // A non-204 response with a null body calls no view method; only loading
                        // is cleared.
                        it.body()?.let { list ->
                            when {
                                // Order matters: empty comes first, then several matches, then
                                // owner count. For example, one account with two owners goes to
                                // multipleOwners.
                                list.empty -> view.noAccountFound()
                                list.accounts.size > 1 -> view.multipleAccounts(list.accounts)
                                list.accounts.first().account.owners.size > 1 -> view.multipleOwners(list.accounts.first())
                                else -> view.completed(list.accounts.first())
                            }
                        }
                    }
                }, {
                    // Any error in the stream, including network failures, is logged and reported
                    // as retrievalFailed.
                    Log.e(this.javaClass.simpleName, it.localizedMessage, it)
                    view.retrievalFailed()
                })

        compositeDisposable.add(disposable)
    }

    override fun setCompany(company: String) {
        this.company = company
    }
}
