/*
 * Shows the email of the user assigned to it and passes that user to onLinkClicked when the link
 * button is tapped. The layout is inflated in init, so user can be set at any time after
 * construction.
 */
package br.welvora.app.signup.associasignup.register.logged

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import br.welvora.app.R
import io.solmetia.core.data.UserDataJson

class OnboardingLoggedUser @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var user: UserDataJson? = null
        set(value) {
            field = value
            (findViewById<TextView>(R.id.email)).text = value?.email
        }
    var onLinkClicked: ((UserDataJson) -> Unit)? = null

    init {
        inflate(getContext(), R.layout.view_onboarding_logged, this)
        (findViewById<Button>(R.id.link)).setOnClickListener { linkUser() }
    }

    private fun linkUser() {
        // With no user set, a tap is ignored and the callback is not invoked.
        val user = user ?: return
        onLinkClicked?.invoke(user)
    }
}
