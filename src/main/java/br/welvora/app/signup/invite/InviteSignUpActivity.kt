/*
 * Runs an invite-based sign-up screen. It reads an invite id from the opening link, has the
 * presenter fetch that invite and fills the form from it. On register it builds an invitee from
 * the form and has the presenter accept the invite. The presenter answers through the View
 * callbacks, which store the invite and the uploaded picture name and then show dialogs or
 * snackbars. A picked image is shown at once and uploaded, and its name is sent only if the upload
 * finished before register. Success leads to login with the task cleared.
 */
package br.welvora.app.signup.invite

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle

import android.support.design.widget.Snackbar
import br.welvora.app.authentication.login.LoginActivity
import br.welvora.app.extensions.htmlFields
import br.welvora.app.extensions.pickImage
import br.welvora.app.profile.PhoneNumberFormatType
import br.welvora.app.profile.PhoneNumberFormatter
import br.welvora.app.rest.api.NeighborInviteService
import br.welvora.app.rest.entities.InviteeJson
import br.welvora.app.rest.entities.NeighborInviteJson
import br.welvora.app.signup.LinkSignUpActivity
import br.welvora.app.util.AttachmentUtils
import br.welvora.app.widget.ErrorDialog
import br.welvora.app.widget.result.SuccessDialog

import io.solmetia.core.data.PhoneJson
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.activity_invite_sign_up.*

import java.io.IOException
import java.lang.ref.WeakReference

class InviteSignUpActivity : LinkSignUpActivity(), InviteSignUpContract.View{

    /**
     * Assigned in onCreate; the callbacks and onDestroy depend on it already being set.
     */
    override lateinit var presenter: InviteSignUpContract.Presenter


    /**
     * Kept so the retry in getInviteFailed can fetch the same invite again; stays null when the
     * link does not have exactly two path segments.
     */
    private var inviteId: String? = null

    /**
     * Null until inviteFound runs; while it is null, a valid register tap does nothing and shows
     * no message.
     */
    var invite: NeighborInviteJson? = null

    /**
     * Set by pictureUploaded; while null, the invitee is sent without a picture name.
     */
    private var pictureName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(br.welvora.app.R.layout.activity_invite_sign_up)

        presenter = InviteSignUpPresenter(NeighborInviteService.Factory.create(), this)
        presenter.subscribe()

        htmlFields(firstNameLabel, lastNameLabel, unitLabel, emailLabel)

        //Phone Format
        setPhoneFormat()

        profilePicture.loadCircleImage(this, br.welvora.app.R.drawable.user_nophoto)
        register.setOnClickListener { register() }
        uploadPicture.setOnClickListener {pickImage()}
        // Runs last, after the presenter exists, because it may call presenter.getInvite at once.
        readInviteIdFromIntent()
    }

    private fun setPhoneFormat() {
        // Takes the first locale's country on N and later and the single configuration locale
        // before that.
        var locale: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales.get(0).country
        } else {
            resources.configuration.locale.country
        }

        var formatType: PhoneNumberFormatType

        // Only the country "BR" gets PT_BR; every other country falls back to EN_US.
        if(locale == "BR"){
            formatType = PhoneNumberFormatType.PT_BR
        }
        else{
            formatType = PhoneNumberFormatType.EN_US
        }
        // The formatter holds the field through a WeakReference and is attached as a text watcher,
        // so it reacts as the user types.
        var phoneFormatter = PhoneNumberFormatter(WeakReference(phone), formatType)
        phone.addTextChangedListener(phoneFormatter)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    private fun readInviteIdFromIntent() {
        // For a path such as "/invite/abc" the segments are ["invite", "abc"], so the id is "abc";
        // any other count fetches nothing.
        intent?.data?.pathSegments?.let {
            if (it.size == 2) {
                val id = it[1]
                inviteId = id
                presenter.getInvite(id)
            }
        }
    }

    private fun register() {
        //Validate UnitAutoComplete
        if (unit.selectedUnit == null) {
            root.showSnackBar(getString(br.welvora.app.R.string.select_valid_unit), Snackbar.LENGTH_LONG)
            unit.requestFocus()
            return
        }

        // Only emptiness is checked here.
        if (firstName.text.isNotEmpty() && lastName.text.isNotEmpty() &&
                email.text.isNotEmpty() && phone.text.isNotEmpty()) {
            // Fills the invitee of the stored invite and sends that same object.
            invite?.run {
                invitee = buildInvitee()
                presenter.acceptInvite(this)
            }
        } else {
            root.showSnackBar(br.welvora.app.R.string.fill_all_fields, Snackbar.LENGTH_LONG)
        }
    }

    private fun buildInvitee(): InviteeJson {
        val firstName = firstName.text.toString()
        val lastName = lastName.text.toString()
        val email = email.text.toString()
        val pictureName = pictureName
        val phone = phone.text.toString()
        val phones = arrayListOf(PhoneJson(phone))

        val unit = unit.selectedUnit!!
        val units = arrayListOf(unit)
        return InviteeJson(firstName, lastName, email, pictureName, phones, null, units)
    }

    private fun goToLogin(){
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    @Throws(IOException::class)
    override fun imagePicked(bitmap: Bitmap) {
        // Shows the picked bitmap before the upload ends; pictureUploadFailed restores the
        // placeholder if the upload fails.
        profilePicture.loadCircleImage(this, AttachmentUtils.getImageUri(this@InviteSignUpActivity, bitmap))
        presenter.uploadUserPicture(this@InviteSignUpActivity, bitmap)
    }

    override fun setLoading(active: Boolean) {
        // Disables register while a presenter request is active, so a second tap cannot resend.
        register.isEnabled = !active
    }

    override fun inviteFound(invite: NeighborInviteJson) {
        email.setText(invite.email)
        this.invite = invite
        // Units load only when the invite carries a condoId.
        invite.condoId?.let {
            unit.loadUnits(it)
        }
    }

    override fun getInviteFailed() {
        val dialog =  ErrorDialog.newInstance(getString(br.welvora.app.R.string.signup_retrieve_invite_failed))
        dialog.setAction(getString(br.welvora.app.R.string.try_again)) {
            // If inviteId is null, the retry only closes the dialog.
            inviteId?.let {
                presenter.getInvite(it)
            }
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "get_user_failed")
    }

    override fun pictureUploaded(pictureName: String) {
        this.pictureName = pictureName
    }

    override fun pictureUploadFailed() {
        root.showSnackBar(br.welvora.app.R.string.upload_profile_picture_failed, Snackbar.LENGTH_LONG)
        profilePicture.loadCircleImage(this, br.welvora.app.R.drawable.user_nophoto)
    }

    override fun accepted(invite: NeighborInviteJson) {
        val dialog = SuccessDialog.newInstance(getString(br.welvora.app.R.string.registration_success_top),
                getString(br.welvora.app.R.string.created),
                getString(br.welvora.app.R.string.check_email_proceed))
        // Both the button and back lead to login, so the user cannot stay on the finished form.
        dialog.onActionClick = {
            goToLogin()
            dialog.dismiss()
        }
        dialog.onBackClick = {
            goToLogin()
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "success")
    }

    override fun acceptFailed(message: String?) {
        // Prefers the message from the presenter and falls back to a generic text when it is null.
        root.showSnackBar(message ?: getString(br.welvora.app.R.string.accept_invite_failed), Snackbar.LENGTH_LONG)
    }
}
