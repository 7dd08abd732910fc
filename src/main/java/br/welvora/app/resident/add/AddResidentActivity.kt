/*
 * Runs a three-step wizard for creating or editing a resident: information, then groups, then
 * optionally units, each shown as a fragment in one container with the step indicator kept in
 * step. A resident passed in the intent switches it to edit mode, which changes the titles and
 * makes saving call presenter.update instead of presenter.add. proceed() reads data from whichever
 * step fragment is showing. canProceed, called with whether a units step should follow, decides
 * whether the groups step saves directly or moves on. The presenter is subscribed in onCreate and
 * unsubscribed in onDestroy, and it reports results back through the contract callbacks.
 */
package br.welvora.app.resident.add

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import br.welvora.app.R
import br.welvora.app.extensions.setFragment
import br.welvora.app.extensions.simpleSuccess
import br.welvora.app.resident.add.groups.ResidentGroupsFragment
import br.welvora.app.resident.add.info.ResidentInfoFragment
import br.welvora.app.resident.add.units.ResidentUnitsFragment
import br.welvora.app.rest.api.ResidentsService
import br.welvora.app.util.login.LoginUtils
import br.welvora.app.widget.welvora.SCStepIndicatorView
import io.solmetia.core.data.RoleJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.UserGroupJson
import io.solmetia.core.extensions.showSnackBar
import kotlinx.android.synthetic.main.activity_add_resident.*

class AddResidentActivity : AppCompatActivity(), AddResidentContract.View {

    var user: UserDataJson? = null
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    lateinit override var presenter: AddResidentContract.Presenter

    // Set by canProceed. While it is false, the groups step is the last one and its button saves
    // instead of continuing to units.
    private var proceedEnabled: Boolean = false
    private var editMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_resident)

        user = intent.getParcelableExtra(ARG_RESIDENT)

        // The units step stays disabled unless the resident already has a role tied to a unit
        val isStepTwoDisabled = if(user != null) {
            this.editMode = true
            // For example, a resident with no roles, or with only roles whose prop_id is null,
            // leaves the units step disabled.
            user!!.roles.all { it.prop_id == null }
        }
        else true

        setSupportActionBar(toolbar)

        val ab = supportActionBar
        ab?.setHomeButtonEnabled(true)
        ab?.setDisplayHomeAsUpEnabled(true)

        val titleR = if (editMode) R.string.update_user else R.string.create_user
        ab?.setTitle(titleR)

        steps.setStepTitles(getString(R.string.information), getString(R.string.groups), getString(R.string.units))
        steps.setCurrentStep(0)
        if (isStepTwoDisabled) {
            steps.setEnabled(2, false)
        }
        setFragment(ID, ResidentInfoFragment.newInstance(user))

        presenter = AddResidentPresenter(ResidentsService.Factory.create(), this)
        presenter.subscribe()

        proceed.setOnClickListener { proceed() }

        cancel.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    fun proceed() {
        val f = supportFragmentManager.findFragmentById(ID)

        when (f) {
            is ResidentInfoFragment -> {
                this.user = f.getUser()

                if (user != null) {
                    // find() accepts a match anywhere in the email, so the outcome depends on how
                    // the shared regex is anchored.
                    val emailValidationMatcher = LoginUtils.VALID_EMAIL_ADDRESS_REGEX.matcher(this.user!!.email)
                    if (emailValidationMatcher.find()) {
                        steps.setCurrentStep(1)
                        setFragment(ID, ResidentGroupsFragment.newInstance(this.user!!))

                        // The button stays off on the groups step until canProceed enables it,
                        // which only happens once at least one group is checked.
                        proceed.isEnabled = false
                    }
                    else {
                        snack(getString(R.string.valid_email))
                    }
                }
                else {
                    snack(getString(R.string.fill_all_mandatory))
                }
            }

            is ResidentGroupsFragment -> {
                if (!proceedEnabled) {
                    // Without a units step, the roles come from the groups fragment and the unit
                    // list is cleared before saving.
                    user?.roles = f.getRoles()
                    user?.properties = mutableListOf()
                    saveUser()
                }
                else {
                    steps.setCurrentStep(2)
                    // The current roles are copied into a new ArrayList, so the units fragment
                    // works on its own list rather than on the user's.
                    setFragment(ID, ResidentUnitsFragment.newInstance(f.getSelectedGroups(), ArrayList(user!!.roles)))
                    saveEnabled(false)
                }
            }

            is ResidentUnitsFragment -> {
                user?.roles = f.getRoles()
                user?.properties = f.getUnits()
                saveUser()
            }
        }
    }

    private fun snack(text: String) {
        root.showSnackBar(text, Snackbar.LENGTH_LONG)
    }

    fun canProceed(proceed: Boolean) {
        proceedEnabled = proceed

        val f = supportFragmentManager.findFragmentById(ID)

        if(f is ResidentGroupsFragment) {
            // The button is enabled only while the groups fragment shows, and then only if a group
            // is checked; on other steps this leaves the button untouched.
            this.proceed.isEnabled = f.checkedGroups.isNotEmpty()
        }

        if (proceedEnabled) {
            this.proceed.text = getString(R.string.continue_lbl)
            steps.setEnabled(2, true)
        }
        else {
            this.proceed.text = if (editMode) getString(R.string.update_user) else getString(R.string.create_user)
            steps.setEnabled(2, false)
        }
    }

    fun saveEnabled(enabled: Boolean) {
        proceed.isEnabled = enabled
    }

    private fun saveUser() {
        if (user != null) {
            // Does nothing if no user was collected. Outcomes arrive through userAdded/addFailed
            // or userUpdated/updateFailed.
            if (editMode) { presenter.update(user!!) }
            else { presenter.add(user!!) }
        }
    }

    fun scaffoldRole(groupId: String): RoleJson {
        val uc = UserContext.get(this)

        return RoleJson().apply {
            this.groupId = groupId
            this.condo_id = uc.currentCondo.id
        }
    }

    fun shouldDisableGroup(group: UserGroupJson): Boolean {
        val uc = UserContext.get(this)
        val manageOwner = uc.hasCondoAdminProperty("manageOwnerRoles")
        val ownerGroup = uc.currentCondo.defaultOwnerGroup
        val manageManager = uc.hasCondoAdminProperty("manageManagerRoles")
        val managerGroup = uc.currentCondo.defaultManagerGroup

        // For example, the condo's default owner group is disabled when the user lacks
        // manageOwnerRoles, even if they can manage manager roles.
        return (group.id == ownerGroup?.id && !manageOwner) || (group.id == managerGroup?.id && !manageManager)
    }

    override fun userAdded(user: UserDataJson) {
        simpleSuccess(getString(R.string.user_has_been), getString(R.string.created), getString(R.string.user_created_subtitle) + " " + user.email, Intent())
    }

    override fun addFailed(error: String?) {
        root.showSnackBar(error ?: getString(R.string.create_user_failed), Snackbar.LENGTH_LONG)
    }

    override fun userUpdated(user: UserDataJson) {
        val i = Intent()
        // Only the update result carries the saved user back, under the key user; the add result
        // carries an empty Intent.
        i.putExtra("user", user)
        simpleSuccess(getString(R.string.user_has_been), getString(R.string.updated), "", i)
    }

    override fun updateFailed(error: String?) {
        root.showSnackBar(error ?: getString(R.string.update_user_failed), Snackbar.LENGTH_LONG)
    }

    override fun setLoading(active: Boolean) {
        // Keeps the button off while a request runs, so proceed cannot be pressed again until the
        // request finishes.
        proceed.isEnabled = !active
    }

    companion object {
        const val ID = R.id.container
        const val ARG_RESIDENT = "resident"
    }
}
