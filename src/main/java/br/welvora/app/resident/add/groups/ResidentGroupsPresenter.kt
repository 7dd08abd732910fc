/*
 * Fetches groups from the group service off the main thread, sorts them by name and hands them to
 * the view on the main thread. Loading is shown for as long as the request lasts. Requests join
 * one shared container that unsubscribe clears.
 */
package br.welvora.app.resident.add.groups

import br.welvora.app.rest.api.GroupService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.UserGroupJson

class ResidentGroupsPresenter(val dataSource: GroupService, val view: ResidentGroupsContract.View) : ResidentGroupsContract.Presenter {

    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun getGroups(returnCount: Boolean) {
        val subscription: Disposable = dataSource
                .getGroups("", returnCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.setLoading(true)
                }
                .doFinally {
                    view.setLoading(false)
                }
                .subscribe(
                        { groups ->
                            val sorted = groups
                                    .sortedWith(Comparator { p0: UserGroupJson, p1: UserGroupJson ->
                                        compareValues(p0.name, p1.name)
                                    }).toMutableList()

                            view.showGroups(sorted)
                        }, {
                    view.getGroupsFailed()
                }
                )
        compositeDisposable.add(subscription)

    }
}
