/*
 * Shows a list of package deliveries that are being created, followed by one trailing form row
 * used to enter the next package. The form row reads a package from its
 * CreatePackageDeliveryFormView, appends it through add and scrolls to it. Each item row switches
 * between an info view and an inline edit form; saving writes the result back through refreshItem.
 * When any form asks for a barcode scan, the adapter calls the scanBarcode callback and remembers
 * that form, so the caller must later pass the result to onScanBarcode. isFormValid throws until
 * the form row has been created.
 */
package br.welvora.app.packagedelivery.create

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.rest.entities.PackageDeliveryJson
import br.welvora.app.util.DateFormatter

import io.solmetia.core.data.UserContext

import java.util.Date

/**
 * scrollTo receives an adapter position. scanBarcode only starts a scan; its result must come back
 * through onScanBarcode.
 */
class CreatePackageDeliveryAdapter(val context: Activity, val userContext: UserContext, val scrollTo: (Int) -> Unit, val scanBarcode: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The form row always sits at position mutablePackages.size, after every item.
         */
        private const val FORM = 1
        private const val ITEM = 0
    }

    /**
     * Set each time a form requests a scan and never cleared, so each later result goes to the
     * same form.
     */
    private var scanningBarcodeFor: CreatePackageDeliveryFormView? = null
    private val mutablePackages = mutableListOf<PackageDeliveryJson>()
    val packages: List<PackageDeliveryJson> get() = mutablePackages
    /**
     * Called with true when an item enters edit mode and with false when editing ends or a row
     * with an open edit form is rebound.
     */
    private var onEditMode: ((Boolean) -> Unit)? = null
    /**
     * Holds the most recently created form holder, so isFormValid and addSinglePackageToList can
     * reach it.
     */
    private var form: PackageDeliveryForm? = null

    override fun getItemViewType(position: Int): Int {
        // With 2 packages, positions 0 and 1 are items and position 2 is the form.
        return if (position == mutablePackages.size) {
            FORM
        } else {
            ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The form row is not bound; its fields keep their own state.
        when (holder.itemViewType) {
            ITEM -> {
                holder as PackageDeliveryCreateViewHolder
                holder.bind(mutablePackages[position], position)
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra count is the trailing form row.
        return mutablePackages.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_package_delivery, parent, false)
                PackageDeliveryCreateViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_package_delivery_form, parent, false)
                form = PackageDeliveryForm(view)
                form!!
            }
        }
    }

    fun add(packageDelivery: PackageDeliveryJson) {
        // The new item takes the form's old position and the form moves down one; with 2 packages,
        // the new one lands at index 2.
        mutablePackages.add(mutablePackages.size, packageDelivery)
        notifyItemInserted(mutablePackages.size - 1)
        scrollTo(mutablePackages.size - 1)
    }

    fun remove(packageDelivery: PackageDeliveryJson) {
        val indexOf = mutablePackages.indexOf(packageDelivery)
        // Removes the first element equal to the given package and notifies that same position.
        mutablePackages.removeAt(indexOf)
        notifyItemRemoved(indexOf)
    }

    fun edit(packageDelivery: PackageDeliveryJson) {
        scrollTo(mutablePackages.indexOf(packageDelivery))
        onEditMode?.invoke(true)
    }

    fun refreshItem(packageDelivery: PackageDeliveryJson, index: Int) {
        mutablePackages[index] = packageDelivery
        notifyItemChanged(index)
        scrollTo(index)
        onEditMode?.invoke(false)
    }

    fun setOnEditModeListener(listener: (Boolean) -> Unit) {
        this.onEditMode = listener
    }

    /**
     * Throws if the form view holder hasn't been created yet.
     *
     * @return whether the form is valid or not.
     */
    fun isFormValid() = form?.isFormValid() ?: throw NullPointerException()

    /**
     * Adds the package currently filled in the form to the list.
     */
    fun addSinglePackageToList() {
        // Does nothing if the form row has not been created yet.
        form?.addMorePackages()
    }

    fun onScanBarcode(barcode: String) {
        // Does nothing if no form has requested a scan yet.
        scanningBarcodeFor?.onBarcodeScanned(barcode)
    }

    inner class PackageDeliveryCreateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var date: TextView = itemView.findViewById(R.id.date)
        var to: TextView = itemView.findViewById(R.id.to)
        var trackId: TextView = itemView.findViewById(R.id.trackId)
        var location: TextView = itemView.findViewById(R.id.location)
        var carrier: TextView = itemView.findViewById(R.id.carrier)
        var delete: FrameLayout = itemView.findViewById(R.id.delete)
        var edit: FrameLayout = itemView.findViewById(R.id.edit)
        var save: FrameLayout = itemView.findViewById(R.id.save)
        var info: LinearLayout = itemView.findViewById(R.id.info)
        var editForm: CreatePackageDeliveryFormView = itemView.findViewById(R.id.editForm)

        /**
         * Set by bind; the click handlers read it, so bind must run before any click.
         */
        lateinit var packageDelivery: PackageDeliveryJson
        var index: Int = 0

        init {
            delete.setOnClickListener { delete() }
            edit.setOnClickListener { edit() }
            save.setOnClickListener { saveEdit() }
            // Remembers this row's edit form, so the next onScanBarcode result lands here rather
            // than in the bottom form.
            editForm.onRequestBarcodeScanner = {
                scanBarcode()
                scanningBarcodeFor = editForm
            }
        }

        fun delete() {
            this@CreatePackageDeliveryAdapter.remove(packageDelivery)
        }

        fun edit() {
            displayEditForm(true)
            editForm.edit(packageDelivery)
            this@CreatePackageDeliveryAdapter.edit(packageDelivery)
        }

        fun saveEdit() {
            try {
                // If the form is invalid, the changes are dropped, but the form still closes and
                // the row is refreshed with the previous package.
                if (editForm.isValid()) {
                    update(editForm.getPackageDelivery()!!)
                }
                displayEditForm(false)
                // notifyItemChanged inside refreshItem rebinds this row through bind, which resets
                // the views.
                this@CreatePackageDeliveryAdapter.refreshItem(packageDelivery, adapterPosition)
            } catch (e: NullPointerException) {
                // A NullPointerException, such as the one the non-null assertion throws when
                // getPackageDelivery returns null, is only logged. The steps above are skipped, so
                // the edit form stays open.
                Log.e(this::class.simpleName, e.localizedMessage, e)
            }
        }

        private fun displayEditForm(active: Boolean) {
            if (active) {
                save.visibility = View.VISIBLE
                edit.visibility = View.GONE
                info.visibility = View.GONE
                editForm?.visibility = View.VISIBLE
            } else {
                save.visibility = View.GONE
                edit.visibility = View.VISIBLE
                info.visibility = View.VISIBLE
                editForm.visibility = View.GONE
            }
        }

        fun update(packageDelivery: PackageDeliveryJson) {
            this.packageDelivery = packageDelivery
            to.text = packageDelivery.recipient.toString()
            location.text = packageDelivery.location?.name
            carrier.text = packageDelivery.carrier?.name
            trackId.text = packageDelivery.trackingId
        }

        fun bind(packageDelivery: PackageDeliveryJson, index: Int) {
            this.packageDelivery = packageDelivery
            this.index = index
            // A rebound row may have had its edit form open; the listener is told that editing
            // ended, because displayEditForm(false) then hides the form.
            if (editForm.visibility == View.VISIBLE) onEditMode?.invoke(false)
            displayEditForm(false)
            // Shows the current date at bind time, not a date taken from the package.
            date.text = DateFormatter(itemView.context).getDayMonth(Date())
            to.text = packageDelivery.recipient.toString()
            // An empty name shows the not-informed text; a null location or name is passed through
            // unchanged.
            location.text = (if (packageDelivery.location?.name == "")
                itemView.context.getString(R.string.not_informed)
            else
                packageDelivery.location?.name)
            carrier.text = (if (packageDelivery.carrier?.name == "")
                itemView.context.getString(R.string.not_informed)
            else
                packageDelivery.carrier?.name)
            // A null or empty tracking id falls back to the not-informed text.
            trackId.text = packageDelivery.trackingId
                .takeIf { !it.isNullOrEmpty() } ?: itemView.context.getString(R.string.not_informed)
        }
    }

    inner class PackageDeliveryForm(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var form: CreatePackageDeliveryFormView = itemView.findViewById(R.id.form)
        private var addMorePackages: TextView = itemView.findViewById(R.id.addMorePackages)

        init {
            addMorePackages.setOnClickListener { addMorePackages() }
            form.onRequestBarcodeScanner = {
                scanBarcode()
                scanningBarcodeFor = form
            }
        }

        fun addMorePackages() {
            // A null package shows the invalid-resident toast and nothing is added; otherwise the
            // package is appended and the fields are cleared for the next entry.
            form.getPackageDelivery()?.also {
                this@CreatePackageDeliveryAdapter.add(it)
                form.clearFields()
            } ?: Toast.makeText(context, R.string.select_valid_resident, Toast.LENGTH_LONG).show()
        }

        fun isFormValid() = form.isValid()
    }
}
