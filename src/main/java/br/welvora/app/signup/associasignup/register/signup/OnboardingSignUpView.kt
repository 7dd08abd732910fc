/*
 * Sign-up form view. The sign-up button checks that the password matches its confirmation, and
 * only then passes email and password to onSignUpClick. The login link forwards to onLoginClick.
 * emailText and passwordText read the fields live, so the host can query them at any moment.
 * setLoading toggles the sign-up button while a request runs.
 */
package br.welvora.app.signup.associasignup.register.signup

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import br.welvora.app.R
import io.solmetia.core.extensions.setTextFromHtml

class OnboardingSignUpView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val emailText: String
        get() = (findViewById<EditText>(R.id.signUpEmail)).text.toString()
    val passwordText: String
        get() = (findViewById<EditText>(R.id.signUpPassword)).text.toString()

    var onLoginClick: (() -> Unit)? = null
    var onSignUpClick: ((String, String) -> Unit)? = null

    init {
        inflate(getContext(), R.layout.view_sign_up, this)
        (findViewById<TextView>(R.id.signUpEmailLabel)).setTextFromHtml(R.string.associa_signup_email_mandatory)
        (findViewById<TextView>(R.id.signUpPasswordLabel)).setTextFromHtml(R.string.associa_signup_password_mandatory)
        (findViewById<TextView>(R.id.signUpConfirmLabel)).setTextFromHtml(R.string.associa_signup_password_confirm_mandatory)
        (findViewById<Button>(R.id.signUp)).setOnClickListener { createUser() }
        (findViewById<TextView>(R.id.login)).setOnClickListener { login() }
    }

    private fun createUser() {
        // The comparison is exact, so "abc" and "abc " differ: a long toast is shown and the
        // method returns before the callback. Two empty fields count as a match and pass through.
        if ((findViewById<EditText>(R.id.signUpPassword)).text.toString() != (findViewById<EditText>(R.id.signUpConfirm)).text.toString()) {
            Toast.makeText(context, R.string.password_confirmation_doesnt_match, Toast.LENGTH_LONG).show()
            return
        }
        onSignUpClick?.invoke(emailText, passwordText)
    }


    private fun login() {
        onLoginClick?.invoke()
    }

    /**
     * Only the sign-up button is toggled; the login link stays clickable while loading.
     */
    fun setLoading(active: Boolean) {
        (findViewById<Button>(R.id.signUp)).isEnabled = !active
    }
}
