/*
 * Lets the groups view ask its presenter for groups, passing a count flag through, and get back
 * either a list or a failure signal.
 */
package br.welvora.app.resident.add.groups

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView
import io.solmetia.core.data.UserGroupJson

interface ResidentGroupsContract {

    interface View : BaseView<Presenter> {

        fun showGroups(groups: MutableList<UserGroupJson>)
        fun getGroupsFailed()
    }

    interface Presenter : BasePresenter {

        fun getGroups(returnCount: Boolean)
    }

}
