/*
 * Shows a form for inviting a neighbor by email with an optional message and checks the email
 * locally before handing a NeighborInviteJson to the presenter. The presenter is built and
 * subscribed in onCreate and unsubscribed in onDestroy. It answers through setLoading,
 * inviteCreated and inviteCreateFailed, which toggle the send button and show a success or error
 * dialog.
 */
package br.welvora.app.invites.create

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.welvora.app.R
import br.welvora.app.rest.api.NeighborInviteService
import br.welvora.app.rest.entities.NeighborInviteJson
import br.welvora.app.util.login.LoginUtils
import br.welvora.app.widget.ErrorDialog
import br.welvora.app.widget.rating.RatingManager
import br.welvora.app.widget.result.SuccessDialog
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.setTextFromHtml
import io.solmetia.core.extensions.showSnackBar
import kotlinx.android.synthetic.main.fragment_create_invite.*

class CreateInviteFragment : Fragment(), CreateInviteContract.View {

    override lateinit var presenter: CreateInviteContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds the presenter with the invite service and this fragment as its view; subscribe
        // then assigns the presenter back to this same field.
        presenter = CreateInvitePresenter(NeighborInviteService.Factory.create(), this)
        presenter.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emailLabel.setTextFromHtml(R.string.neighbor_email)
        send.setOnClickListener { sendInvite() }
    }

    // The checks stop at the first failure. An empty field gets the mandatory-fields message, and
    // a non-matching address gets the valid-email one. Only then is the request sent, with the
    // message as typed, possibly empty.
    private fun sendInvite() {
        if (email.text.toString().isEmpty()) {
            view?.showSnackBar(R.string.fill_all_mandatory, Snackbar.LENGTH_LONG)
            return
        }
        if (!isEmailValid(email.text.toString())) {
            view?.showSnackBar(R.string.valid_email, Snackbar.LENGTH_LONG)
            return
        }

        val json = NeighborInviteJson(email.text.toString(), message.text.toString())
        presenter.create(json)
    }


    private fun isEmailValid(email: String): Boolean {
        return LoginUtils.VALID_EMAIL_ADDRESS_REGEX.matcher(email).matches()
    }

    // Disables send while a request runs, so repeated taps cannot start another meanwhile; the
    // safe call skips the update when the view is gone.
    override fun setLoading(active: Boolean) {
        send?.isEnabled = !active

    }

    override fun inviteCreated(invite: NeighborInviteJson) {
        SuccessDialog.newInstance(
            getString(R.string.your_invite_has_been),
            getString(R.string.sent), ""
        ).apply {
            onActionClick = {
                dismiss()
            }
            onBackClick = {
                dismiss()
            }
        }.show(activity?.supportFragmentManager, "success")
        // The fields are cleared only after success, so a failed send keeps the input for a retry.
        email.text.clear()
        message.text.clear()
        RatingManager.rate(context, Section.NEIGHBOR_INVITE, activity!!.supportFragmentManager)
    }

    private fun getCurrentUserId(): String {
        return UserContext.get(context)?.currentUser?.id ?: ""
    }

    override fun inviteCreateFailed() {
        ErrorDialog.newInstance(getString(R.string.send_invite_failed)).apply {
            // Retry reruns the full validation on whatever the fields hold now, then closes the
            // dialog.
            setAction(this@CreateInviteFragment.getString(R.string.try_again)) {
                sendInvite()
                dismiss()
            }
        }.show(activity?.supportFragmentManager, "error_create_invite")
    }
}
