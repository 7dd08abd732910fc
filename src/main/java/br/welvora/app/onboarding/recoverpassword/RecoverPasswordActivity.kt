/*
 * Shows the password recovery screen, wires its buttons and acts as the view for
 * RecoverPasswordPresenter. onCreate builds the presenter with a service from
 * RecoverPasswordService.Factory and lets it register itself through subscribe, then binds the
 * widgets. The proceed button sends the typed email to the presenter, which calls back setLoading
 * and then either the success or the failure method. onDestroy unsubscribes, which disposes
 * pending requests so they no longer report to this finished activity.
 */
package br.welvora.app.onboarding.recoverpassword

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.api.RecoverPasswordService

import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.showSnackBar

/**
 * Password recovery screen
 */
class RecoverPasswordActivity : AppCompatActivity(), RecoverPasswordContract.View {

    private var mProceed: Button? = null
    private var mEmail: EditText? = null
    private var mSupportEmail: TextView? = null
    private var mClose: ImageView? = null
    lateinit override var presenter: RecoverPasswordContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)

        presenter = RecoverPasswordPresenter(RecoverPasswordService.Factory.create(), this)
        presenter.subscribe()

        mProceed = findViewById(R.id.proceed) as Button
        mEmail = findViewById(R.id.email) as EditText
        mSupportEmail = findViewById(R.id.support_email) as TextView
        mClose = findViewById(R.id.close) as ImageView

        mProceed?.setOnClickListener { recoverPassword() }
        mSupportEmail?.setOnClickListener { sendEmail() }
        mClose?.setOnClickListener { this.finish() }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    private fun recoverPassword() {
        // The keyboard is hidden only when some view has focus, since that view's window token is
        // needed for the call.
        val currentFocus = this.currentFocus
        if (currentFocus != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
        presenter.recoverPassword(mEmail?.text.toString())
    }

    private fun sendEmail() {
        val mailTo = "mailto:" + getString(R.string.support_email)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse(mailTo)

        // If no installed app handles mailto links, the exception is swallowed and the tap does
        // nothing.
        try {
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {

        }

    }

    override fun setLoading(active: Boolean) {
        // Disables the proceed button while a request runs, so it cannot be tapped again until
        // setLoading(false) arrives.
        mProceed?.isEnabled = !active
    }

    override fun onPasswordRecoverySuccess(userDate: UserDataJson) {
        // Passes finish as the snackbar helper's callback instead of finishing the activity here.
        mProceed?.showSnackBar(resources.getString(R.string.verify_email_to_redefine_password), Snackbar.LENGTH_LONG) { this.finish() }
    }

    override fun onPasswordRecoveryFailed(e: String?) {
        var error: String? = e
        // A null message falls back to the generic recovery-failed string, so the non-null
        // assertion below cannot fail.
        if (error == null) {
            error = resources.getString(R.string.recovery_password_failed)
        }
        mProceed?.showSnackBar(error!!, Snackbar.LENGTH_LONG)
    }
}
