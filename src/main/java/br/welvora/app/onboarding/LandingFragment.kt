/*
 * Shows the onboarding landing screen, with controls for login, requesting access and requesting a
 * demo. Each click is forwarded to the matching method of the host OnboardingActivity. Because the
 * host is reached with a safe cast, the clicks do nothing when the fragment sits in any other
 * activity. The title and request-access texts are filled from HTML-formatted string resources.
 */
package br.welvora.app.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.extensions.setTextFromHtml

import kotlinx.android.synthetic.main.fragment_landing.*

class LandingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_landing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views are found with three different types, so the layout must declare goToLogin as
        // a FrameLayout, requestAccess as a TextView and goToRequestDemo as a LinearLayout, or the
        // lookup fails.
        view.findViewById<FrameLayout>(R.id.goToLogin).setOnClickListener { goToLogin() }
        view.findViewById<TextView>(R.id.requestAccess).setOnClickListener { goToRequestAccess() }
        view.findViewById<LinearLayout>(R.id.goToRequestDemo).setOnClickListener { goToRequestDemo() }

        title.setTextFromHtml(R.string.solmetia_onboarding_title)
        requestAccess.setTextFromHtml(R.string.solmetia_onboarding_request_access)
    }

    // Public, unlike the other two navigation helpers, so it can also be called from outside the
    // fragment.
    fun goToLogin() {
        (activity as? OnboardingActivity)?.displayLogin()
    }

    private fun goToRequestAccess() {
        (activity as? OnboardingActivity)?.displayRequestAccess()
    }

    private fun goToRequestDemo() {
        (activity as? OnboardingActivity)?.displayRequestDemo()
    }
}
