/*
 * Explains a failed login using the LoginDataJson and email passed as intent extras. setMessage
 * picks the message and button text from the error type, and puts the email into the message
 * through String.format. The button runs tryAgain, which opens the app's store page only for an
 * unsupported version. In every case it then closes the screen.
 */
package br.welvora.app.onboarding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.LoginErrorType
import io.solmetia.core.extensions.setTextFromHtml

class LoginErrorActivity : AppCompatActivity() {
    companion object {
        const val ARG_LOGIN_DATA = "login_data"
        const val ARG_EMAIL = "email"
    }

    /**
     * Both stay null when the extras are missing; setMessage then falls back to the empty message
     * and a newline email.
     */
    private var mLoginData : LoginDataJson? = null
    private var mEmail : String? = null

    private var mTryAgain: Button? = null
    private var mMessage: TextView? = null
    private var mRequestAccess: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_error)

        mLoginData = intent?.extras?.getParcelable(ARG_LOGIN_DATA)
        mEmail = intent?.extras?.getString(ARG_EMAIL)

        mTryAgain = findViewById(R.id.try_again) as Button
        mMessage = findViewById(R.id.message) as TextView
        mRequestAccess = findViewById(R.id.request_access) as TextView

        mTryAgain?.setOnClickListener { tryAgain() }
        setMessage()
        mRequestAccess?.setTextFromHtml(R.string.solmetia_sign_in_request_access)
    }


    fun setMessage() {
        // The server's message (empty when absent) is kept for any error type not listed below.
        var message : String = (mLoginData?.errorMessage ?: "").replace("%", "%%")
        var tryMsg : String = getString(R.string.try_again)

        when (mLoginData?.errorType) {
            LoginErrorType.USER_NOT_FOUND -> {
                message = getString(R.string.wrong_email)
                tryMsg = getString(R.string.try_other_email)
            }
            LoginErrorType.WRONG_PASSWORD -> {
                message = getString(R.string.wrong_password)
                tryMsg = getString(R.string.try_another_password)
            }
            LoginErrorType.UNSUPPORTED_VERSION -> {
                message = getString(R.string.unsupported_version_main_string)
                tryMsg = getString(R.string.update_app)
            }
            else -> {}
        }
        // A newline stands in for a missing email, so a %s placeholder in the chosen text never
        // prints as "null".
        if (mEmail == null) {
            mEmail = "\n"
        }
        mMessage?.setTextFromHtml(String.format(message, mEmail))
        mTryAgain?.text = tryMsg
    }

    fun tryAgain() {
        if (mLoginData?.errorType == LoginErrorType.UNSUPPORTED_VERSION) {
            val appPackageName = packageName

            try {
                // The market scheme opens the store app; when no app handles it,
                // ActivityNotFoundException triggers the fallback to the web page for the same
                // package.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }

        }
        // Reached for every error type, so the user always returns to the previous screen,
        // including after the store is opened.
        finish()
    }
}
