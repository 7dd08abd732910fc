/*
 * Shows one resident's profile (picture, name, email, phones, role tags and units) and links its
 * header and "more about" actions to a presenter that changes debit status, resends access codes
 * and deletes the resident. onCreate builds and subscribes the presenter, reads the resident from
 * the launching intent, attaches click listeners and renders through displayInfo. displayInfo runs
 * again when the edit screen returns an updated resident. Which actions appear depends on the
 * current user's clearances and the condo's feature flags, worked out in checkPermissions. The
 * presenter reports back through the View overrides, which toggle progress indicators and show
 * feedback.
 */
package br.welvora.app.resident.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.extensions.isUserInGroup
import br.welvora.app.extensions.simpleDialog
import br.welvora.app.resident.ResidentMoreOptionsActivity
import br.welvora.app.resident.add.AddResidentActivity
import br.welvora.app.rest.api.ResidentsService

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.UserPropertyJson
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.Activities
import io.solmetia.core.util.getActivity

import kotlinx.android.synthetic.main.activity_resident_detail.*

class ResidentDetailActivity : AppCompatActivity(), ResidentDetailContract.View {
    // Resolved on first access, which happens after setContentView in onCreate, so the lookup runs
    // against the inflated layout.
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    override lateinit var presenter: ResidentDetailContract.Presenter
    companion object {
        /**
         * Request code that edit passes to startActivityForResult and onActivityResult matches on.
         */
        const val REQ_UPDATE_USER = 100
        /**
         * Extra key for the resident handed to this screen and for the updated resident returned
         * from the edit screen.
         */
        const val ARG_USER = "user"
    }
    // Set in onCreate and replaced after a successful edit. Click handlers read it when the click
    // happens, so they act on the latest copy.
    private lateinit var user: UserDataJson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resident_detail)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.residents)

        // The presenter is subscribed here and unsubscribed in onDestroy.
        presenter = ResidentDetailPresenter(ResidentsService.Factory.create(), this)
        presenter.subscribe()

        // Throws if the screen is started without extras or without a parcelable under ARG_USER,
        // because nothing can be rendered without a resident.
        user = intent.extras!!.getParcelable<UserDataJson>(ARG_USER)!!

        // These lambdas capture the property rather than a snapshot, so resend, delete and the
        // detail screens use the resident as it stands after any edit.
        sendMessage.setOnClickListener { sendMessage() }
        edit.setOnClickListener { edit() }
        delete.setOnClickListener { deleteUser() }
        resend.setOnClickListener { presenter.sendAccessCode(user.id) }
        requests.setOnClickListener { openDetail(ResidentMoreOptionsActivity.MoreOptions.TICKETS) }
        messages.setOnClickListener { openDetail(ResidentMoreOptionsActivity.MoreOptions.MESSAGES) }
        accounts.setOnClickListener { openDetail(ResidentMoreOptionsActivity.MoreOptions.ACCOUNTS) }
        displayInfo()
    }

    // Only REQ_UPDATE_USER with RESULT_OK and a non-null resident redraws the screen. A cancelled
    // edit or a missing extra leaves the current data as it is.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                REQ_UPDATE_USER -> {
                    val newUser = data?.getParcelableExtra<UserDataJson>(ARG_USER)
                    if (newUser != null) {
                        user = newUser
                        displayInfo()
                    }

                }
            }
        }
    }

    private fun sendMessage() {
        val intent = Intent(this, getActivity(Activities.MessageCreate).javaClass)
        intent.putExtra(Activities.MessageCreate.ARG_USER, user)
        // Pairs the picture and name views with transition names, so the message screen can
        // animate them in as shared elements.
        val pairResidentPicture = Pair.create<View, String>(userPicture, "userPicture")
        val pairResidentFullName = Pair.create<View, String>(userName, "name")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                pairResidentPicture,
                pairResidentFullName)
        startActivity(intent, options.toBundle())
    }

    private fun edit() {
        val intent = Intent(this, AddResidentActivity::class.java).apply {
            // The resident goes out under "resident", but the updated one is read back under
            // ARG_USER in onActivityResult.
            putExtra("resident", user)
        }
        startActivityForResult(intent, REQ_UPDATE_USER)
    }

    private fun deleteUser() {
        // The lambda passed to simpleDialog issues the delete. The outcome comes back through
        // userDeleted or deleteFailed.
        simpleDialog(R.string.are_you_sure, R.string.user_permanently_deleted
                , { presenter.delete(user.id) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun onBackPressed() {
        supportFinishAfterTransition()
        super.onBackPressed()
    }

    // Can be called repeatedly because the phones, tags and units containers are cleared before
    // views are added again.
    private fun displayInfo() {
        val userContext = UserContext.get(this@ResidentDetailActivity)
        userPicture.loadCircleImage(this@ResidentDetailActivity, user.pictureUrl, true)
        userName.text = user.toString()

        if (user.email.isNullOrEmpty()) {
            email.visibility = View.GONE
        } else {
            email.visibility = View.VISIBLE
            email.text = user.email
        }
        val first_name = user.first_name
        // The first name fills both localized templates. A null first name is formatted as the
        // text "null".
        moreLabel.text = String.format(getString(R.string.more_about_resident), first_name)
        unitsLabel.text = String.format(getString(R.string.resident_units), first_name)
        phones.removeAllViews()
        // Covers both null and empty lists: a null list makes the safe call yield null, which is
        // not true.
        if (user.phones?.isNotEmpty() != true) {
            phonesContainer.visibility = View.GONE
            phones.visibility = View.GONE
        } else {
            phonesContainer.visibility = View.VISIBLE
            phones.visibility = View.VISIBLE
            for (phone in user.phones!!) {
                phones.addView(PhoneView(this@ResidentDetailActivity, phone))
            }
        }
        setTags(userContext)
        checkPermissions(userContext)
}

    private fun setTags(userContext: UserContext) {
        tags.removeAllViews()
        val tagNames = ArrayList<String>()
        for (role in user.roles) {
            // Keeps only roles of the current condo that have a display name, dropping repeated
            // names while keeping first-seen order. For example, roles "Owner" (condo 1), "Owner"
            // (condo 1) and "Manager" (condo 2), viewed from condo 1, give a single "Owner" tag.
            if(userContext.currentCondo.id == role.condo_id && role.display_name != null && !tagNames.contains(role.display_name!!)) {
                tagNames.add(role.display_name!!)
            }
        }
        for (tagName in tagNames) {
            val tagGroup = LayoutInflater.from(this@ResidentDetailActivity).inflate(R.layout.group_tag, null)
            val text = tagGroup.findViewById<TextView>(R.id.tag_text)
            text.text = tagName
            tags.addView(tagGroup)
        }
    }

    private fun checkPermissions(userContext: UserContext) {
        val hasResidentsPermission = userContext.currentUser
                .hasClearance(Feature.Neighbors, Permission.ADMIN, userContext.currentCondo)
        val hasSendMessagePermission = userContext.currentUser
                .hasClearance(Feature.ResidentDiscussion, Permission.CREATE_FOR_OTHERS, userContext.currentCondo)
        val hasTrusteeDiscPermission = userContext.currentUser
                .hasClearance(Feature.TrusteeDiscussion, Permission.ADMIN, userContext.currentCondo)
        // canEdit needs three things: the neighbors feature active, Neighbors ADMIN clearance, and
        // the property-edit admin property.
        val hasEditPermissions = userContext.hasCondoAdminProperty("propertyEditionAndCreation")
        val neighborsActive = userContext.currentCondo.featuresStatuses.neighborsActive && hasResidentsPermission
        val canEdit = neighborsActive && hasEditPermissions

        if (user.properties != null) {
            units.removeAllViews()
            // Units without prop_id are dropped, because onSetStatus dereferences prop_id with !!.
            val props = user.properties!!.filter { it.prop_id != null }
            if (props.isNotEmpty()) {
                unitsContainer.visibility = View.VISIBLE
                units.visibility = View.VISIBLE
                for (property in props) {
                    val unitView = ResidentUnitView(this@ResidentDetailActivity, property, neighborsActive, canEdit)

                    // Sends the unit id and its new inDebit flag. Progress appears through
                    // setLoading and the result through inDebitSet or inDebitFailed.
                    unitView.onSetStatus = {
                        presenter.setInDebit(it.prop_id!!, it.inDebit)
                    }
                    units.addView(unitView)
                }
            } else {
                unitsContainer.visibility = View.GONE
                units.visibility = View.GONE
            }
        }
        // Hides the units section for a null or empty list. A list whose units all lack prop_id is
        // hidden in the branch above.
        if (user.properties == null || user.properties.isEmpty()) {
            unitsContainer.visibility = View.GONE
            units.visibility = View.GONE
        }

        // Count hidden header actions and hidden "more about" cards to drop their empty containers
        var messageButtonsHidden = 0
        // Counts hidden cards among messages, requests and accounts. When all three are hidden,
        // the moreAbout section is removed.
        var tabsHidden = 0
        if (!hasSendMessagePermission || !userContext.currentCondo.featuresStatuses.residentDiscussionActive) {
            messageButtonsHidden++
            tabsHidden++
            sendMessage.visibility = View.GONE
            messages.visibility = View.GONE
        }
        if (!hasResidentsPermission) {
            edit.visibility = View.GONE
            messageButtonsHidden++
        }
        // Delete starts hidden and is not counted, and showing it subtracts one. The header
        // therefore reaches 3 only when send, edit and resend are hidden and delete stays hidden.
        // Delete can only show with residents permission, which also keeps edit visible.
        delete.visibility = View.GONE
        val manageOwnerRoles = userContext.hasCondoAdminProperty("manageOwnerRoles")
        val manageManagerRoles = userContext.hasCondoAdminProperty("manageManagerRoles")
        // Delete also needs owner-group and manager-group coverage, each met by membership in the
        // condo's default group or by the matching manage-roles admin property.
        if (hasResidentsPermission &&
                (userContext.currentUser.isUserInGroup(userContext.currentCondo.defaultOwnerGroup) || manageOwnerRoles) &&
                (userContext.currentUser.isUserInGroup(userContext.currentCondo.defaultManagerGroup)|| manageManagerRoles )) {
            delete.visibility = View.VISIBLE
            messageButtonsHidden--
        }
        // An access code is offered only to residents who have never logged in, and only to users
        // with residents permission.
        if (!hasResidentsPermission || user.hasLoggedIn) {
            resend.visibility = View.GONE
            messageButtonsHidden++
        }
        if (messageButtonsHidden == 3) {
            headerDivider.visibility = View.GONE
            headerActions.visibility = View.GONE
        }
        if (!hasTrusteeDiscPermission || !userContext.currentCondo.featuresStatuses.trusteeDiscActive) {
            tabsHidden++
            requests.visibility = View.GONE
        }
        if (!hasResidentsPermission || !user.hasAccount) {
            tabsHidden++
            accounts.visibility = View.GONE
        }
        if (tabsHidden == 3) {
            moreAbout.visibility = View.GONE
        }
    }

    private fun openDetail(option: ResidentMoreOptionsActivity.MoreOptions) {
        val intent = Intent(this, ResidentMoreOptionsActivity::class.java).apply {
            putExtra("option", option)
            putExtra("resident", user)
        }
        startActivity(intent)
    }

    // Only logs success. The unit views are not redrawn here.
    override fun inDebitSet(property: UserPropertyJson) {
        Log.i(ResidentDetailActivity::class.java.simpleName, "Status has been saved successfully")
    }

    override fun inDebitFailed() {
        Toast.makeText(this@ResidentDetailActivity, R.string.set_in_debit_error, Toast.LENGTH_LONG).show()
    }

    override fun setLoading(active: Boolean) {
        // One indicator is shared by all unit debit requests.
        unitProgress.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun accessCodeSent() {
        root.showSnackBar(getString(R.string.access_code_sent), Snackbar.LENGTH_LONG)
    }

    override fun accessCodeFailed() {
        root.showSnackBar(getString(R.string.access_code_failed), Snackbar.LENGTH_LONG)
    }

    override fun setLoadingAccessCode(active: Boolean) {
        resendProgress.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun userDeleted(user: UserDataJson) {
        // Closes the screen without setting a result for the caller.
        finish()
    }

    override fun deleteFailed() {
        root.showSnackBar(getString(R.string.delete_user_failed), Snackbar.LENGTH_LONG)
    }

    override fun setLoadingDelete(active: Boolean) {
        deleteProgress.visibility = if (active) View.VISIBLE else View.GONE
    }

}
