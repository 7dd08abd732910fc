/*
 * Hosts the password-change form: onCreate builds a ChangePasswordPresenter and wires the buttons,
 * and tapping Save reads the three password fields plus the current user's id and hands them to
 * that presenter. The presenter answers through the View methods below, which toggle the Save
 * button, confirm success or show a failure as a snackbar. onDestroy calls unsubscribe so a
 * request still pending is disposed rather than calling back into a destroyed screen.
 */
package br.welvora.app.profile.changepassword

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.api.ProfileService

import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.setTextFromHtml
import io.solmetia.core.extensions.showSnackBar

class ChangePasswordActivity : AppCompatActivity(), ChangePasswordContract.View {

    override lateinit var presenter: ChangePasswordContract.Presenter

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.change_password)

        // The presenter must exist before the Save listener can fire; subscribe() assigns this
        // same instance to the presenter field again, so the lateinit field is set either way.
        presenter = ChangePasswordPresenter(ProfileService.Factory.create(), this)
        presenter.subscribe()

        val currentPasswordLabel = findViewById<TextView>(R.id.currentPasswordLabel)
        currentPasswordLabel.setTextFromHtml(R.string.current_password)

        val newPasswordLabel = findViewById<TextView>(R.id.newPasswordLabel)
        newPasswordLabel.setTextFromHtml(R.string.new_password)

        val confirmPasswordLabel = findViewById<TextView>(R.id.confirmPasswordLabel)
        confirmPasswordLabel.setTextFromHtml(R.string.confirmation_password)

        findViewById<Button>(R.id.cancel).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.save).setOnClickListener {
            changePassword()
        }
    }

    /**
     * Fields are read at tap time, so each tap sends whatever is typed then; matching, length and
     * reuse checks happen in the presenter, not here.
     */
    private fun changePassword() {
        val currentUser = UserContext.get(this).currentUser
        presenter.changePassword(
            currentUser.id,
            findViewById<EditText>(R.id.currentPassword).text.toString(),
            findViewById<EditText>(R.id.newPassword).text.toString(),
            findViewById<EditText>(R.id.confirmPassword).text.toString()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    /**
     * Disabling Save while a request runs keeps a second tap from starting a parallel request.
     */
    override fun setLoading(active: Boolean) {
        findViewById<Button>(R.id.save).isEnabled = !active
    }

    /**
     * The snackbar action closes the screen once the change has succeeded.
     */
    override fun passwordChanged() {
        findViewById<LinearLayout>(R.id.root).showSnackBar(
            getString(R.string.profile_password_sucess),
            0,
            getString(R.string.ok) ) { finish() }
    }

    /**
     * Resolves the resource id to text and reuses the String overload, so local and server
     * failures show the same snackbar.
     */
    override fun changePasswordFailed(messageResource: Int) {
        return changePasswordFailed(getString(messageResource))
    }

    /**
     * A null message, which the presenter sends when the error carries no HTTP error body, falls
     * back to the generic try-again text.
     */
    override fun changePasswordFailed(message: String?) {
        (message ?: getString(R.string.try_again)).let {
            findViewById<LinearLayout>(R.id.root).showSnackBar(
                it,
                0,
                getString(R.string.try_again)) {
                    // The action moves focus to the new-password field for another attempt.
                    findViewById<EditText>(R.id.newPassword).requestFocus()
                }
        }
    }

}
