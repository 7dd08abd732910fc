/*
 * Lists the lobby authorizations passed in the intent and lets the user share a guest pass image
 * for any of them. A share click asks the presenter for that authorization's guest pass; the
 * presenter answers through guestPassRetrieved with a bitmap, or through getGuestPassFailed, and
 * toggles the spinner with setLoading. The bitmap is saved to the device gallery and offered to a
 * share chooser, then the adapter is told to confirm that entry. The presenter is created and
 * subscribed in onCreate and unsubscribed in onDestroy. When hasPickFilePermissions returns false,
 * the clicked entry is kept in lastSelected so the permission callback can fetch its guest pass.
 */
package br.welvora.app.lobby.newauth.share

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View

import br.welvora.app.R
import br.welvora.app.extensions.hasPickFilePermissions
import br.welvora.app.rest.api.AccessControlService
import br.welvora.app.rest.entities.LobbyAuthJson

import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.activity_share_authorizations.*

class ShareAuthorizationsActivity: AppCompatActivity(), ShareAuthorizationContract.View {

    companion object {
        const val ARG_AUTHS = "auths"
        const val REQ_PICK_FILE = 200
    }

    // Assigned in onCreate before anything else uses it, and subscribed there so that onDestroy
    // can unsubscribe it.
    override lateinit var presenter : ShareAuthorizationContract.Presenter

    // Only initialized when the intent list is non-empty, which is also the only case where share
    // clicks can reach guestPassRetrieved.
    lateinit var adapter: ShareAuthorizationAdapter

    // Holds the entry clicked while the permission check failed, so onRequestPermissionsResult
    // knows which guest pass to request.
    var lastSelected: LobbyAuthJson? = null

    private val toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_authorizations)

        presenter = ShareAuthorizationPresenter(AccessControlService.Factory.create(), this)
        presenter.subscribe()

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.share_auth)

        // Each authorization is paired with false as its starting flag; an empty list produces
        // null from takeIf, so the run block hides the list and shows the empty state instead.
        intent.getParcelableArrayListExtra<LobbyAuthJson>(ARG_AUTHS)
                .map { Pair(it, false) }
                .toMutableList()
                .takeIf { it.isNotEmpty() }
                ?.let { pairList ->
                    adapter = ShareAuthorizationAdapter(pairList)
                    adapter.onShareClick = {
                        if (hasPickFilePermissions(REQ_PICK_FILE)) {
                            presenter.getGuestPass(it)
                        } else {
                            this.lastSelected = it
                        }
                    }
                    authorizations.layoutManager = LinearLayoutManager(this)
                    authorizations.adapter = adapter
                }
                ?: kotlin.run {
                    authorizations.visibility = View.GONE
                    emptyState.visibility = View.VISIBLE
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The grant results are not inspected here, so any result for REQ_PICK_FILE requests the
        // guest pass of the stored entry.
        if (requestCode == REQ_PICK_FILE && lastSelected != null) {
            presenter.getGuestPass(lastSelected!!)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun guestPassRetrieved(bitmap: Bitmap, auth: LobbyAuthJson) {
        // insertImage returns the new image's content URI as a string, or null when saving fails;
        // the authorization id is used as the image title.
        val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, auth.id, null)
        if (path == null) {
            getGuestPassFailed()
            return
        }
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "image/png"
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_invitation)))

        // This runs once the chooser has been started, whether or not the user actually completes
        // a share.
        adapter.confirm(auth)
    }

    override fun getGuestPassFailed() {
        root.showSnackBar(R.string.guest_pass_failed, Snackbar.LENGTH_LONG)
    }

    override fun setLoading(active: Boolean) {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the other views
        // do not shift.
        progress.visibility = if (active) View.VISIBLE else View.INVISIBLE
    }

}
