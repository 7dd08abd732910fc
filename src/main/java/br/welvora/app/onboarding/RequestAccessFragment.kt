/*
 * Shows the request-access screen. It inflates its layout, points the close icon back to the host
 * activity's landing screen, opens a fixed signup address in a browser from the US customer row,
 * and fills the title and subtitle from HTML string resources.
 */
package br.welvora.app.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.extensions.setTextFromHtml

class RequestAccessFragment : Fragment() {

    companion object {
        private const val URL_US_LOGIN = "https://app.example/partner/signup"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_request_access, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // view is set at this point because onViewCreated runs after onCreateView has returned the
        // inflated layout.
        this.view!!.findViewById<ImageView>(R.id.close).setOnClickListener { close() }
        this.view!!.findViewById<LinearLayout>(R.id.usCustomer).setOnClickListener { accessUS() }

        this.view!!.findViewById<TextView>(R.id.title).setTextFromHtml(R.string.solmetia_request_access_title)
        this.view!!.findViewById<TextView>(R.id.subtitle).setTextFromHtml(R.string.solmetia_request_access_subtitle)
    }

    /**
     * The safe cast makes close do nothing when the fragment is hosted by anything other than
     * OnboardingActivity.
     */
    private fun close() {
        (activity as? OnboardingActivity)?.returnToMainScreen()
    }

    private fun accessUS() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_US_LOGIN))
        // Nothing opens when the fragment is detached and context is null; startActivity throws
        // ActivityNotFoundException if no app handles the link.
        context?.startActivity(browserIntent)
    }
}
