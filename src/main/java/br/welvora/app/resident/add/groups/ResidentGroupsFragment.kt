/*
 * Shows each group as a toggle so the user can pick the groups a resident will join, and reports
 * the choice to the hosting add-resident activity. The fragment builds its presenter on creation
 * and asks for groups once its layout exists. The sorted list comes back through showGroups, which
 * builds one toggle per group. Toggling keeps checkedGroups in step and tells the activity whether
 * any chosen group requires a property. The activity then reads roles and the selected groups from
 * here.
 */
package br.welvora.app.resident.add.groups

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import br.welvora.app.R
import br.welvora.app.resident.add.AddResidentActivity
import br.welvora.app.rest.api.GroupService
import br.welvora.app.widget.SwitchView
import io.solmetia.core.data.RoleJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.UserGroupJson

class ResidentGroupsFragment : Fragment(), ResidentGroupsContract.View {
    var groups: List<UserGroupJson>? = null

    override lateinit var presenter: ResidentGroupsContract.Presenter

    private var user: UserDataJson? = null
    /**
     * Groups currently switched on, in the order they were toggled; getRoles, getSelectedGroups
     * and requiresProperty all read from it.
     */
    var checkedGroups: MutableList<UserGroupJson> = mutableListOf()

    companion object {

        @JvmStatic
        fun newInstance(user: UserDataJson) =
                ResidentGroupsFragment().apply {
                    val arguments = Bundle()
                    arguments.putParcelable("resident", user)
                    this.arguments = arguments
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            user = it.getParcelable("resident")
        }
        // subscribe() sets this fragment's presenter field to the new instance; the unsubscribe in
        // onDestroy cancels any group request still pending.
        presenter = ResidentGroupsPresenter(GroupService.Factory.create(), this)
        presenter.subscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_resident_groups, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        user?.let {
            // The headline uses the resident's toString() through the string template.
            val headline = getString(R.string.select_groups) + " $user"
            view.findViewById<TextView>(R.id.headline).text = headline
        }

        // Requested here rather than in onCreate because showGroups adds toggles to the view's
        // list, so the view must already exist.
        presenter.getGroups(false)
    }

    override fun showGroups(groups: MutableList<UserGroupJson>) {
        val userContext = UserContext.get(context)
        val condoId = userContext.currentCondo.id

        groups.forEach { group ->
            val toggle = SwitchView(context!!)
            toggle.findViewById<TextView>(R.id.label).text = group.name
            // A toggle whose item is not a UserGroupJson is ignored; remove drops the first group
            // that equals the unchecked one.
            toggle.onChecked = { isChecked, item ->
                (item as? UserGroupJson)?.let { checked ->
                    if (isChecked) {
                        this.checkedGroups.add(checked)
                    } else {
                        this.checkedGroups.remove(checked)
                    }
                    requiresProperty()
                }
            }
            toggle.item = group

            // Pre-check groups the resident already has a role in for the current condo
            this.user?.roles?.let { roles ->
                roles.firstOrNull {
                    it.condo_id == condoId && it.groupId == group.id
                }?.let {
                    toggle.findViewById<Switch>(R.id.check).isChecked = true
                }
            }

            // The host must be an AddResidentActivity; the cast fails otherwise, here and in
            // getRoles and requiresProperty.
            if ((activity as AddResidentActivity).shouldDisableGroup(group)) {
                toggle.disable()
            }

            view!!.findViewById<LinearLayout>(R.id.list).addView(toggle)
        }

        // Reports once after building, so the activity gets a value even if no toggle changes.
        requiresProperty()
    }

    fun getRoles(): List<RoleJson> {
        val roles: MutableList<RoleJson> = mutableListOf()
        // Groups that require a property yield no role here, and groups with a null id are
        // skipped; for example, checked groups with id 1 (no property) and id 2 (requires a
        // property) give one role, scaffolded for id 1.
        val groupsWithoutProperty = checkedGroups.filterNot { it.requiresProperty }

        groupsWithoutProperty.forEach { group ->
            group.id?.let { groupId ->
                roles.add((activity as AddResidentActivity).scaffoldRole(groupId))
            }
        }

        return roles
    }

    fun getSelectedGroups() : ArrayList<UserGroupJson> {
        // Returns a copy, so changes made by the caller do not touch checkedGroups.
        return ArrayList(checkedGroups)
    }

    private fun requiresProperty() {
        (activity as AddResidentActivity).canProceed(checkedGroups.any { it.requiresProperty })
    }

    override fun getGroupsFailed() {
        Toast.makeText(context, R.string.retrieve_groups_failed, Toast.LENGTH_LONG).show()
    }

    override fun setLoading(active: Boolean) {
        // Does nothing when the view is gone or has no progress bar.
        view?.findViewById<ProgressBar>(R.id.progress)?.let {
            it.visibility = if (active) View.VISIBLE else View.GONE
        }
    }

}
