/*
 * Login form view. The login button reads the email and password fields and passes them, in that
 * order, to onLoginClick. The sign-up link forwards to onSignUpClick, and the forgot-password link
 * starts RecoverPasswordActivity itself. The host sets the callbacks and calls setLoading to block
 * repeat submissions while a login runs.
 */
package br.welvora.app.signup.associasignup.register.login

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.onboarding.recoverpassword.RecoverPasswordActivity
import io.solmetia.core.extensions.setTextFromHtml

class OnboardingLoginView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var onSignUpClick: (() -> Unit)? = null
    var onLoginClick: ((String, String) -> Unit)? = null

    init {
        inflate(getContext(), R.layout.view_login, this)
        (findViewById<TextView>(R.id.emailLabel)).setTextFromHtml(R.string.associa_signup_email_mandatory)
        (findViewById<TextView>(R.id.passwordLabel)).setTextFromHtml(R.string.associa_signup_password_mandatory)
        (findViewById<Button>(R.id.login)).setOnClickListener { login() }
        (findViewById<TextView>(R.id.signUp)).setOnClickListener { signUp() }
        (findViewById<TextView>(R.id.forgotPassword)).setOnClickListener { forgotPassword() }
    }

    private fun login() {
        // Both fields are read as raw text at tap time, with no trimming or validation. If no
        // callback is set, the tap does nothing.
        onLoginClick?.invoke((findViewById<EditText>(R.id.email)).text.toString(), (findViewById<EditText>(R.id.password)).text.toString())
    }

    private fun signUp() {
        onSignUpClick?.invoke()
    }

    private fun forgotPassword() {
        val intent = Intent(context, RecoverPasswordActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Only the login button is disabled; the sign-up and forgot-password links stay clickable
     * while loading.
     */
    fun setLoading(active: Boolean) {
        (findViewById<Button>(R.id.login)).isEnabled = !active
    }
}
