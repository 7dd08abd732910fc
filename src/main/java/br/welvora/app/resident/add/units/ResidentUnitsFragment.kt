/*
 * Lets the user pick units for each group being assigned to a resident and turns those picks into
 * roles. Groups and any existing roles arrive through the fragment arguments. Once the view
 * exists, the presenter fetches units for the current condo and calls showUnits, which builds one
 * GroupUnitsView per group that requires a property. Every selection change checks again whether
 * each such group has a unit and tells AddResidentActivity whether saving is allowed, and the
 * activity then collects results through getRoles or getUnits.
 */
package br.welvora.app.resident.add.units

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.resident.add.AddResidentActivity
import br.welvora.app.rest.api.UnitService

import io.solmetia.core.data.RoleJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserGroupJson
import io.solmetia.core.data.UserPropertyJson

import kotlinx.android.synthetic.main.fragment_resident_units.*

class ResidentUnitsFragment : Fragment(), UnitsContract.View {
    var groups = ArrayList<UserGroupJson>()
    var roles = ArrayList<RoleJson>()

    override lateinit var presenter: UnitsContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            groups = it.getParcelableArrayList(ARG_GROUPS)
            roles = it.getParcelableArrayList(ARG_ROLES)
        }

        // The presenter is created and subscribed here and unsubscribed in onDestroy, so it lives
        // for the whole fragment rather than just its view.
        presenter = UnitsPresenter(UnitService.Factory.create(), this)
        presenter.subscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_resident_units, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // No request is made when there is no current condo or it has no id, so no group rows are
        // built.
        UserContext.get(context).currentCondo?.id?.let {
            presenter.getUnits(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.unsubscribe()
    }

    fun getRoles(): List<RoleJson> {
        val list = mutableListOf<RoleJson>()

        // Groups that need no property get one role each from the activity; groups with a null id
        // are skipped.
        groups.filter { !it.requiresProperty }.forEach {
            it.id?.let { id ->
                list.add((activity as AddResidentActivity).scaffoldRole(id))
            }
        }

        for (i in 0..(groupUnits.childCount - 1)) {
            val child = groupUnits.getChildAt(i)
            if (child is GroupUnitsView) {
                list.addAll(child.getRoles())
            }
        }

        return list.toList()
    }

    fun getUnits(): List<UserPropertyJson> {
        val list = mutableListOf<UserPropertyJson>()
        // A unit chosen in two groups appears twice, since every group view is given the same unit
        // list.
        for (i in 0..(groupUnits.childCount - 1)) {
            val child = groupUnits.getChildAt(i)
            if (child is GroupUnitsView) {
                list.addAll(child.selectedUnits)
            }
        }
        return list
    }

    private fun checkSaveEnabled() {
        // Saving is allowed only if every group view has at least one selection, and it stays
        // allowed when there are no such views. For example, two groups with 1 and 0 picks disable
        // saving.
        var enabled = true
        for (i in 0..(groupUnits.childCount - 1)) {
            val child = groupUnits.getChildAt(i)
            if (child is GroupUnitsView) {
                if (child.selectedUnits.isEmpty()) {
                    enabled = false
                }
            }
        }
        (activity as AddResidentActivity).saveEnabled(enabled)
    }

    override fun showUnits(units: List<UserPropertyJson>) {
        groups.filter { it.requiresProperty }.forEach { group ->
            val groupUnits = GroupUnitsView(
                    context!!,
                    group,
                    units,
                    (activity as AddResidentActivity).shouldDisableGroup(group)
            )
            // Earlier roles for this group preselect its units. The listener is attached
            // afterwards so this restore triggers no per-unit check, and a single check runs after
            // the loop.
            val unitIds = roles.filter { it.groupId == group.id }.map { it.prop_id ?: "" }
            if (unitIds.isNotEmpty()) {
                groupUnits.addUnits(unitIds)
            }
            groupUnits.onUnitAdded = {
                checkSaveEnabled()
            }
            // this.groupUnits is the layout container; the local view with the same name shadows
            // it.
            this.groupUnits.addView(groupUnits)
        }

        checkSaveEnabled()
    }

    override fun getUnitsFailed() {
        Log.e("ResidentUnitsFragment", "get units failed")
    }

    override fun setLoading(active: Boolean) {
        progress.visibility = if (active) View.VISIBLE else View.GONE
    }

    companion object {
        const val ARG_GROUPS = "groups"
        const val ARG_ROLES = "roles"

        @JvmStatic
        fun newInstance(groups: ArrayList<UserGroupJson>, roles: ArrayList<RoleJson>?) =
                ResidentUnitsFragment().apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList(ARG_GROUPS, groups)
                        putParcelableArrayList(ARG_ROLES, roles)
                    }
                }
    }
}
