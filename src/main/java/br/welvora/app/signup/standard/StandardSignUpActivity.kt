/*
 * Completes the sign-up of a user who arrives through a link. The link's user id and token are
 * passed to the presenter, which loads the pending registration, and showUser keeps that record.
 * Register validates the form, writes the names and an SHA-1 hashed password into the record, and
 * asks the presenter to save it with the token. A picked image is uploaded and its returned name
 * is stored in the same record. A successful save opens LoginActivity with the typed email and
 * password. The presenter is created and subscribed in onCreate and unsubscribed in onDestroy.
 */
package br.welvora.app.signup.standard

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View

import br.welvora.app.R
import br.welvora.app.authentication.login.LoginActivity
import br.welvora.app.extensions.pickImage
import br.welvora.app.rest.api.SignUpService
import br.welvora.app.rest.entities.UserRegisterJson
import br.welvora.app.signup.LinkSignUpActivity
import br.welvora.app.util.AttachmentUtils
import br.welvora.app.util.SHA1
import br.welvora.app.widget.ErrorDialog

import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.setTextFromHtml
import io.solmetia.core.extensions.showSnackBar

import java.io.IOException

import kotlinx.android.synthetic.main.activity_standard_sign_up.*

class StandardSignUpActivity : LinkSignUpActivity(), StandardSignUpContract.View {

    override lateinit var presenter: StandardSignUpContract.Presenter

    // Stays null until showUser runs. Until then register quietly does nothing and pictureUploaded
    // discards the name.
    var user: UserRegisterJson? = null

    var userId: String? = null

    var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_standard_sign_up)

        presenter = StandardSignUpPresenter(SignUpService.Factory.create(), this)
        presenter.subscribe()

        firstNameLabel.setTextFromHtml(R.string.first_name_mandatory)
        lastNameLabel.setTextFromHtml(R.string.last_name_mandatory)
        passwordLabel.setTextFromHtml(R.string.password_mandatory)
        confirmPasswordLabel.setTextFromHtml(R.string.confirmation_password)
        profilePicture.loadCircleImage(this, R.drawable.user_nophoto)
        register.setOnClickListener { register() }
        uploadPicture.setOnClickListener { pickImage() }

        fetchUser()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    fun register() {
        if (firstName.text.isEmpty() ||
                lastName.text.isEmpty() ||
                password.text.isEmpty() ||
                confirmPassword.text.isEmpty()) {
            root.showSnackBar(R.string.fill_all_fields, Snackbar.LENGTH_LONG)
            return
        }

        if (password.text.toString() != confirmPassword.text.toString()) {
            root.showSnackBar(R.string.password_confirmation_doesnt_match, Snackbar.LENGTH_LONG)
            return
        }

        // Nothing is saved and no message appears unless a record was loaded and the link gave a
        // token. Inside apply, bare names resolve to the record's fields, so the email sent is the
        // record's and the view fields need the activity qualifier.
        user?.apply {
            firstName = this@StandardSignUpActivity.firstName.text.toString()
            lastName = this@StandardSignUpActivity.lastName.text.toString()
            hashPassword = SHA1.fromString(this@StandardSignUpActivity.password.text.toString())
            this@StandardSignUpActivity.token?.let {
                presenter.saveUser(email, it, this)
            }
        }
    }

    // The link carries the user id and token as the 2nd and 3rd path segments.
    private fun fetchUser() {
        intent?.data?.pathSegments?.let {
            // Any other segment count leaves userId and token null, so no registration is loaded
            // and register can never save.
            if (it.size == 3) {
                val userId = it[1]
                val token = it[2]
                this.userId = userId
                this.token = token
                presenter.getUser(userId, token)
            }
        }
    }

    @Throws(IOException::class)
    override fun imagePicked(bitmap: Bitmap) {
        // The upload needs the link's token, but the preview below is shown whether or not an
        // upload starts.
        token?.let {
            presenter.uploadUserPicture(this, bitmap)
        }
        // The preview appears before the upload ends, and pictureUploadFailed swaps it back to the
        // placeholder.
        profilePicture.loadCircleImage(this, AttachmentUtils.getImageUri(this, bitmap))
    }

    override fun setLoading(active: Boolean) {
        progress.visibility = if (active) View.VISIBLE else View.GONE
        // Disabling register while a request runs stops a second save from starting before the
        // first returns.
        register.isEnabled = !active
    }

    override fun showUser(user: UserRegisterJson) {
        this.user = user
        email.text = user.email
        firstName.setText(user.firstName)
        lastName.setText(user.lastName)
    }

    override fun getUserFailed() {
        val errorDialog = ErrorDialog.newInstance(getString(R.string.load_register_info_failed))
        errorDialog.setAction(getString(R.string.try_again)) {
            // Retry repeats getUser with the values fetchUser stored. If either is null, the
            // dialog just closes.
            this.userId?.let {
                this.token?.let {
                    presenter.getUser(userId!!, token!!)
                }
            }
            errorDialog.dismiss()
        }
        errorDialog.show(supportFragmentManager, "get_user_failed")
    }

    override fun userSaved(user: UserRegisterJson) {
        val intent = Intent(this, LoginActivity::class.java)
        // LoginActivity receives the password as typed, not the hash that was saved.
        intent.putExtra("email", email.text.toString())
        intent.putExtra("password", password.text.toString())
        startActivity(intent)
    }

    override fun saveUserFailed() {
        root.showSnackBar(getString(R.string.save_user_failed), Snackbar.LENGTH_LONG)
    }

    override fun pictureUploaded(pictureName: String) {
        // Storing the name in the record makes the next saveUser send it.
        user?.pictureName = pictureName
    }

    override fun pictureUploadFailed() {
        root.showSnackBar(R.string.upload_profile_picture_failed, Snackbar.LENGTH_LONG)
        profilePicture.loadCircleImage(this, R.drawable.user_nophoto)
    }
}
