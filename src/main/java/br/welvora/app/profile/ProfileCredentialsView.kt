/*
 * Builds a collapsible section holding the current user's email and a placeholder password, both
 * read from UserContext when the view is created. Tapping the password opens
 * ChangePasswordActivity, so the password is never edited here. getEmail returns the email text
 * only when getUpdated reports a change, which relies on the onTextChange listener attached to
 * both fields.
 */
package br.welvora.app.profile

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.profile.changepassword.ChangePasswordActivity
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.reverseRotate180
import io.solmetia.core.extensions.rotate180
import io.solmetia.core.extensions.setTextFromHtml

class ProfileCredentialsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ProfileLayout(context, attrs, defStyleAttr) {

    /**
     * Read once in init, so later changes to UserContext do not reach this view.
     */
    private val userData : UserDataJson?
    private val dummyPassword = "00000"

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profile_credentials, this, true)

        // Tapping the arrow toggles the content between VISIBLE and GONE, rotating the arrow one
        // way on collapse and back on expand, with 250 passed to both rotations.
        findViewById<ImageView>(R.id.expand).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.content).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.content).visibility = View.GONE
                findViewById<ImageView>(R.id.expand).rotate180(250)
            }
            else {
                findViewById<LinearLayout>(R.id.content).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.expand).reverseRotate180(250)
            }
        }

        findViewById<TextView>(R.id.emailLabel).setTextFromHtml(R.string.email_mandatory)
        findViewById<TextView>(R.id.passwordLabel).setTextFromHtml(R.string.password_mandatory)

        val userContext = UserContext.get(context)
        userData = userContext.currentUser
        userData?.let {
            findViewById<EditText>(R.id.email).setText(it.email)
            // The password field gets the fixed placeholder rather than any value from userData.
            findViewById<EditText>(R.id.password).setText(dummyPassword)
        }

        // A click on the password field opens the change-password screen instead of changing the
        // password here.
        findViewById<EditText>(R.id.password).setOnClickListener {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            context.startActivity(intent)
        }

        // Both fields get the onTextChange listener, which getUpdated depends on.
        findViewById<EditText>(R.id.email).addTextChangedListener(onTextChange)
        // Attaching the listeners after the setText calls above keeps the initial fill from
        // reaching onTextChange.
        findViewById<EditText>(R.id.password).addTextChangedListener(onTextChange)
    }

    /**
     * Because the listener sits on both fields, a change in the password field alone also makes
     * this return the current email text, even when the email itself was not edited.
     */
    fun getEmail() : String? {
        if (!getUpdated()) return null
        return findViewById<EditText>(R.id.email).text.toString()
    }
}
