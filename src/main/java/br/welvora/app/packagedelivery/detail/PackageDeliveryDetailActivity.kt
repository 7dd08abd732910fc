/*
 * Shows one package delivery passed in through the intent and lets an admin mark it picked up
 * (directly or after a signature screen), add notes, or delete it. onCreate wires the presenter,
 * click handlers and the parcelable, then displayInfo renders the fields and sets which actions
 * are visible from user clearance, condo settings and status. Marking pickup by either path opens
 * the notes dialog, whose save callback replaces packageDelivery and re-renders. Deletion is
 * confirmed, sent to the presenter, and reported back through packageDeleted or deleteFailed. The
 * presenter is subscribed in onCreate and unsubscribed in onDestroy.
 */
package br.welvora.app.packagedelivery.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import br.welvora.app.R
import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson
import br.welvora.app.rest.entities.PackageDeliveryStatus
import br.welvora.app.util.DateFormatter

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.squareup.picasso.Picasso

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.loadCircleImage

import kotlinx.android.synthetic.main.activity_package_delivery_detail.*

import java.util.Date

class PackageDeliveryDetailActivity: AppCompatActivity(), DeletePackageContract.View {
    override lateinit var presenter: DeletePackageContract.Presenter
    private lateinit var userContext: UserContext
    /**
     * Replaced by the signed copy from the signature screen and by the notes dialog's saved
     * package; displayInfo force-unwraps it and its creationDate.
     */
    private var packageDelivery: PackageDeliveryJson? = null

    companion object {
        const val ARG_PACKAGE_DELIVERY = "package_delivery"
        /**
         * Request code matched in onActivityResult; SIGNATURE_RESPONSE is the extra key that
         * carries the signed package back.
         */
        const val SIGNATURE_REQUEST = 1
        const val SIGNATURE_RESPONSE = "package_delivery_signed"
    }

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_delivery_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.package_control)

        presenter = DeletePackagePresenter(PackageDeliveryService.Factory.create(), this)
        presenter.subscribe()

        // The edit control is hidden in every case on this screen.
        edit.visibility = View.GONE

        addDigitalSignature.setOnClickListener { addSignature() }
        findViewById<FrameLayout>(R.id.delete).setOnClickListener { delete() }
        findViewById<Button>(R.id.setPickedUp).setOnClickListener { setAsPickedUp() }

        // If the extra is missing, packageDelivery stays null and displayInfo throws at the
        // creation-date line.
        packageDelivery = intent?.extras?.getParcelable(ARG_PACKAGE_DELIVERY)
        userContext = UserContext.get(this)
        displayInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    override fun finish() {
        // Status becomes PICKED_UP on the held object as soon as pickup is chosen, before the
        // notes dialog saves, so the caller gets RESULT_OK from then on; otherwise no result is
        // set here.
        if (packageDelivery?.status == PackageDeliveryStatus.PICKED_UP) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    private fun displayInfo() {
        userPicture.loadCircleImage(this, packageDelivery?.createdBy?.pictureUrl, true)
        registeredBy.text = packageDelivery?.createdBy.toString()
        date.text = DateFormatter(this).getDayMonth(Date(packageDelivery!!.creationDate!!))
        to.text = packageDelivery?.recipient.toString()
        location.text = packageDelivery?.location?.name ?: getString(R.string.not_informed)
        carrier.text = packageDelivery?.carrier?.name ?: getString(R.string.not_informed)
        trackId.text = if (packageDelivery?.trackingId.isNullOrBlank()) getString(R.string.not_informed) else packageDelivery?.trackingId

        if (packageDelivery?.status == PackageDeliveryStatus.PICKED_UP) {
            icon?.setImageResource(R.drawable.ic_picked_up)
        } else if (packageDelivery?.status == PackageDeliveryStatus.PENDING) {
            icon?.setImageResource(R.drawable.ic_truck)
        }

        // Users without ADMIN clearance for package delivery lose the signature button and the
        // whole actions area.
        if (!userContext.currentUser.hasClearance(Feature.PackageDelivery, Permission.ADMIN, userContext.currentCondo)) {
            addDigitalSignature.visibility = View.GONE
            actions.visibility = View.GONE
        }

        // A null settings object counts as signature not required. hideAddSignature makes
        // setPickedUp visible, but for non-admins it stays unseen because its actions container
        // was already hidden above.
        if (userContext.currentCondo.settings.let { it == null || !it.signatureRequiredForPackagePickup }) {
            hideAddSignature()
        }

        // Runs after the earlier visibility checks, so a picked-up package hides every action
        // whatever the clearance or settings.
        if (packageDelivery?.status == PackageDeliveryStatus.PICKED_UP) {
            hideActions()
        }

        if (packageDelivery?.signatureUrl != null) {
            signatureContainer.visibility = View.VISIBLE
            Picasso.with(this).load(packageDelivery?.signatureUrl?.replaceFirst("//", "http://")).into(signature)
        }

        // Both branches set the container and text, so re-rendering after an update never leaves
        // stale notes showing.
        if (!packageDelivery?.notes.isNullOrEmpty()) {
            notesContainer.visibility = View.VISIBLE
            notesText.text = packageDelivery?.notes
        } else {
            notesContainer.visibility = View.GONE
            notesText.text = null
        }
    }

    private fun hideAddSignature() {
        addDigitalSignature.visibility = View.GONE
        setPickedUp.visibility = View.VISIBLE
    }

    private fun hideActions() {
        addDigitalSignature.visibility = View.GONE
        setPickedUp.visibility = View.GONE
        actions?.visibility = View.GONE
    }

    private fun addSignature() {
        Intent(this, PackageDeliverySignatureActivity::class.java).let {
            it.putExtra(ARG_PACKAGE_DELIVERY, packageDelivery)
            startActivityForResult(it, SIGNATURE_REQUEST)
            overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out)
        }
    }

    private fun setAsPickedUp() {
        // The dialog receives this same object, already marked picked up.
        packageDelivery?.status = PackageDeliveryStatus.PICKED_UP
        showNotes(packageDelivery!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SIGNATURE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Takes the signed copy returned by the signature screen, then marks it picked up
            // before opening the notes dialog.
            packageDelivery = data.getParcelableExtra(SIGNATURE_RESPONSE) as PackageDeliveryJson?
            packageDelivery?.status = PackageDeliveryStatus.PICKED_UP
            showNotes(packageDelivery!!)
        }
    }

    private fun showNotes(packageDeliveryToSave: PackageDeliveryJson) {
        PackageDeliveryNotesDialog.newInstance(packageDeliveryToSave).let {
            // The saved package replaces the held one and is re-rendered; since it is picked up,
            // the actions are hidden.
            it.setOnNotesSaved { updatedPackage -> updateInfo(updatedPackage) }
            it.show(supportFragmentManager, "get_signature")
        }
    }

    private fun updateInfo(updatedPackage: PackageDeliveryJson) {
        packageDelivery = updatedPackage
        displayInfo()
    }

    fun delete() {
        MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(R.string.delete_payment_are_you_sure)
                .content(getString(R.string.package_delivery_delete))
                .positiveText("Ok")
                .negativeText(R.string.cancel)
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    // The package id must be non-null here; the presenter's result arrives through
                    // packageDeleted or deleteFailed.
                    presenter.deletePackage(packageDelivery!!.id!!)
                }
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                }.show()
    }

    /**
     * Loading state is only logged; no progress indicator is shown.
     */
    override fun setLoading(active: Boolean) {
        Log.i(javaClass.simpleName, "loading: $active")
    }

    override fun packageDeleted(deleted: Boolean) {
        if (deleted) {
            // Shown anchored to the delete view just before the activity finishes; a false result
            // does nothing.
            Snackbar.make(findViewById(R.id.delete), getString(R.string.package_deleted), Snackbar.LENGTH_LONG).show()
            finish()
        }
    }

    override fun deleteFailed(e: Throwable) {
        // Stays until dismissed. The OK action only moves focus to the delete control, so the user
        // can try again.
        Snackbar.make(findViewById(R.id.delete), getString(R.string.package_deleted_failed), Snackbar.LENGTH_INDEFINITE).
                setAction(R.string.ok) {
                    findViewById<FrameLayout>(R.id.delete)?.requestFocus()
                }.show()
    }
}
