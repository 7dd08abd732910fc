/*
 * Lets the user edit the notes of one package delivery in a dialog and save them through the edit
 * presenter. newInstance stores the delivery as a parcelable argument, onCreate reads it back, and
 * onViewCreated copies its notes into the text field. save writes the field back into that same
 * delivery object and passes it to the presenter, which answers through setLoading, updatedPackage
 * or updateFailed. On success the listener given to setOnNotesSaved receives the returned delivery
 * and the dialog closes. The presenter is built and subscribed in onCreateView and unsubscribed in
 * onDestroy.
 */
package br.welvora.app.packagedelivery.detail

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson

import io.solmetia.core.extensions.requireView

class PackageDeliveryNotesDialog : DialogFragment(), EditPackageDeliveryContract.View {
    override lateinit var presenter: EditPackageDeliveryContract.Presenter

    /**
     * Null when no argument was supplied, in which case save does nothing.
     */
    private var packageDelivery: PackageDeliveryJson? = null

    /**
     * Held only in this field, not in the arguments, so a recreated dialog has no listener until
     * setOnNotesSaved is called again.
     */
    private var onSaved: ((PackageDeliveryJson) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        packageDelivery = arguments?.getParcelable<PackageDeliveryJson>(PACKAGE_DELIVERY)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog to full screen width while its height follows the content; the safe
        // calls skip this when there is no dialog or window.
        dialog?.window?.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_package_delivery_notes, container, false)

        presenter = EditPackageDeliveryPresenter(PackageDeliveryService.Factory.create(), this)
        presenter.subscribe()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.save).setOnClickListener { save() }
        requireView().findViewById<Button>(R.id.cancel).setOnClickListener { cancel() }

        // Passing null, whether from a missing delivery or missing notes, leaves the field empty.
        requireView().findViewById<EditText>(R.id.notes).setText(packageDelivery?.notes)
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.unsubscribe()
    }

    /**
     * Commits with state loss allowed, so showing after the host saved its state does not throw;
     * any IllegalStateException that still occurs is swallowed and the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            manager?.beginTransaction()?.apply {
                this.add(this@PackageDeliveryNotesDialog, tag)
                this.commitAllowingStateLoss()
            }
        } catch (ignore: IllegalStateException) {
        }
    }

    /**
     * Edits the argument's delivery object in place before handing it to the presenter, so the new
     * notes stay on it even if the update fails.
     */
    fun save() {
        packageDelivery?.let {
            val notes = requireView().findViewById<EditText>(R.id.notes)
            it.notes = notes.text.toString()
            presenter.updatePackage(it)
        }
    }

    fun cancel() {
        dismiss()
    }

    override fun setLoading(active: Boolean) {
        // Disables save while a request is running so it cannot be sent twice; the view lookup is
        // skipped once the view is gone.
        view?.findViewById<Button>(R.id.save)?.isEnabled = !active
    }

    /**
     * Dismisses whether or not a listener was set.
     */
    override fun updatedPackage(packageDelivery: PackageDeliveryJson) {
        onSaved?.invoke(packageDelivery)
        dismiss()
    }

    /**
     * The dialog stays open with the edited text, so the user can press save again.
     */
    override fun updateFailed(e: Throwable) {
        Toast.makeText(activity, R.string.package_delivery_update_failed, Toast.LENGTH_LONG).show()
    }

    fun setOnNotesSaved(listener: (PackageDeliveryJson) -> Unit) {
        this.onSaved = listener
    }

    companion object {
        /**
         * Argument key shared by newInstance and onCreate.
         */
        const val PACKAGE_DELIVERY: String = "package_delivery"

        fun newInstance(packageDelivery: PackageDeliveryJson): PackageDeliveryNotesDialog {
            return PackageDeliveryNotesDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(PACKAGE_DELIVERY, packageDelivery)
                }
            }
        }
    }
}
