/*
 * A form view for recording a package delivery. The recipient is picked through a resident
 * selector dialog. Carrier and location are typed, or picked from autocomplete lists that the two
 * presenters fill after the constructor requests them. Each pick is held in a selected field, and
 * any later change to that field's text drops the pick. getPackageDelivery turns the current
 * inputs into a pending delivery, or null while no recipient is set; edit fills the form from an
 * existing delivery, and clearFields resets text and picks together.
 */
package br.welvora.app.packagedelivery.create

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.packagedelivery.carrier.CarriersContract
import br.welvora.app.packagedelivery.carrier.CarriersPresenter
import br.welvora.app.packagedelivery.location.PackageLocationsContract
import br.welvora.app.packagedelivery.location.PackageLocationsPresenter
import br.welvora.app.rest.api.CarrierService
import br.welvora.app.rest.api.PackageLocationService
import br.welvora.app.rest.entities.CarrierJson
import br.welvora.app.rest.entities.PackageDeliveryJson
import br.welvora.app.rest.entities.PackageDeliveryStatus
import br.welvora.app.rest.entities.PackageLocationJson
import br.welvora.app.widget.residentselector.ResidentSelectorDialogFragment

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.setTextFromHtml

class CreatePackageDeliveryFormView : LinearLayout, CarriersContract.View, PackageLocationsContract.View {

    /**
     * Both presenters get this view before the constructor body runs, so their results come back
     * through showCarriers and showLocations or through the error callbacks.
     */
    private val carrierPresenter: CarriersPresenter =
        CarriersPresenter(CarrierService.Factory.create(), this)
    private val locationPresenter: PackageLocationsPresenter =
        PackageLocationsPresenter(PackageLocationService.Factory.create(), this)
    var selectedCarrier: CarrierJson? = null
    var selectedLocation: PackageLocationJson? = null
    var selectedResident: UserDataJson? = null
    /**
     * The cast means the view must be hosted by CreatePackageDeliveryActivity. It runs on first
     * access, which happens when the recipient field is clicked.
     */
    val fragmentManager: FragmentManager? by lazy { (context as CreatePackageDeliveryActivity).supportFragmentManager }

    private lateinit var userContext: UserContext

    /**
     * Set by the host; while it is null, tapping the scan icon does nothing.
     */
    var onRequestBarcodeScanner: (() -> Unit)? = null

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.package_delivery_form, this, true)
        userContext = UserContext.get(context)
        findViewById<TextView>(R.id.toLabel).setTextFromHtml(R.string.package_to)
        findViewById<ImageView>(R.id.scanBarcode).setOnClickListener { onRequestBarcodeScanner?.invoke() }
        setUpAutoCompleteLists(context)
        // Both lists are requested at once. Until showCarriers or showLocations sets an adapter,
        // the matching field offers no suggestions and takes free text only.
        carrierPresenter.getCarriers()
        locationPresenter.getLocations()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.package_delivery_form, this, true)
        userContext = UserContext.get(context)
        findViewById<TextView>(R.id.toLabel).setTextFromHtml(R.string.package_to)
        findViewById<ImageView>(R.id.scanBarcode).setOnClickListener { onRequestBarcodeScanner?.invoke() }
        setUpAutoCompleteLists(context)
        carrierPresenter.getCarriers()
        locationPresenter.getLocations()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the getCarriers and getLocations calls made in the constructors.
        carrierPresenter.unsubscribe()
        locationPresenter.unsubscribe()
    }

    private fun setUpAutoCompleteLists(context: Context) {
        findViewById<TextView>(R.id.to).setOnClickListener {
            // The dialog callback both stores the resident and shows its toString in the field, so
            // the field's text and selectedResident stay in step.
            val fragment = ResidentSelectorDialogFragment().apply {
                onResidentSelected = {
                    selectedResident = it
                    findViewById<TextView>(R.id.to).text = it.toString()
                }
            }
            fragment.show(fragmentManager, "select_resident")
        }
        // Typing into a field discards the previously selected item
        findViewById<TextView>(R.id.to).setOnKeyListener { _, _, _ ->
            selectedResident = null
            // Returning false leaves the key event unconsumed, so the key still reaches the field.
            false
        }
        findViewById<AutoCompleteTextView>(R.id.carrier).setOnItemClickListener { parent, view, i, l ->
            selectedCarrier = parent.getItemAtPosition(i) as CarrierJson
        }
        findViewById<AutoCompleteTextView>(R.id.carrier).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any text change, typed or set in code, drops the pick, so edited text is never
                // sent with a stale carrier id.
                selectedCarrier = null
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<AutoCompleteTextView>(R.id.location).setOnItemClickListener { parent, view, i, l ->
            selectedLocation = parent.getItemAtPosition(i) as PackageLocationJson
        }
        findViewById<AutoCompleteTextView>(R.id.location).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectedLocation = null
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * A carrier or location not picked from its list is sent as a new object. It has a null id and
     * the typed text as its name. Null while no recipient is selected.
     */
    fun getPackageDelivery(): PackageDeliveryJson? {
        // Only the recipient gates the result. An empty tracking id, carrier or location still
        // yields a delivery, and the last two are then sent as new objects with empty names.
        if (!isValid()) return null
        val trackId = findViewById<EditText>(R.id.trackId).text.toString()
        val carrier = findViewById<AutoCompleteTextView>(R.id.carrier).text.toString()
        val location = findViewById<AutoCompleteTextView>(R.id.location).text.toString()
        val notes = findViewById<EditText>(R.id.notes).text.toString()
        // The id and the last three fields are left null, and the status always starts as PENDING.
        return PackageDeliveryJson(
            null,
            selectedResident,
            PackageDeliveryStatus.PENDING,
            trackId,
            selectedCarrier ?: CarrierJson(null, carrier, null),
            selectedLocation ?: PackageLocationJson(null, location),
            notes,
            null,
            null,
            null
        )
    }

    fun isValid() = selectedResident != null

    fun edit(packageDelivery: PackageDeliveryJson) {
        findViewById<EditText>(R.id.trackId).setText(packageDelivery.trackingId)
        // setText fires the text watchers, so selectedCarrier and selectedLocation are null after
        // this. getPackageDelivery then builds both from this toString text, with null ids.
        findViewById<AutoCompleteTextView>(R.id.carrier).setText(packageDelivery.carrier.toString())
        findViewById<AutoCompleteTextView>(R.id.location).setText(packageDelivery.location.toString())
        findViewById<EditText>(R.id.notes).setText(packageDelivery.notes)
        findViewById<TextView>(R.id.to).setText(packageDelivery.recipient.toString())
        selectedResident = packageDelivery.recipient
        findViewById<TextView>(R.id.to)?.requestFocus()
    }

    fun clearFields() {
        findViewById<EditText>(R.id.trackId).text.clear()
        findViewById<AutoCompleteTextView>(R.id.carrier).text.clear()
        findViewById<AutoCompleteTextView>(R.id.location).text.clear()
        findViewById<EditText>(R.id.notes).text.clear()
        // Clearing the carrier and location text already nulls their picks through the watchers.
        // The explicit resets also cover selectedResident, which has no text watcher.
        findViewById<TextView>(R.id.to).text = ""
        selectedResident = null
        selectedCarrier = null
        selectedLocation = null
    }

    fun onBarcodeScanned(barcode: String) {
        findViewById<EditText>(R.id.trackId).setText(barcode)
    }

    private fun setTrackId(code: String) {
        Handler(Looper.getMainLooper()).post {
            findViewById<EditText>(R.id.trackId).setText(code)
        }
    }

    /**
     * The dropdown shows each item's toString, the same text that edit writes into the field.
     */
    override fun showCarriers(carriers: List<CarrierJson>) {
        val adapter = ArrayAdapter<CarrierJson>(context, R.layout.spinner_item, carriers)
        findViewById<AutoCompleteTextView>(R.id.carrier).setAdapter(adapter)
    }

    override fun showLocations(locations: List<PackageLocationJson>) {
        val adapter = ArrayAdapter<PackageLocationJson>(context, R.layout.spinner_item, locations)
        findViewById<AutoCompleteTextView>(R.id.location).setAdapter(adapter)
    }

    /**
     * The list stays without an adapter, so the field still takes free text, which
     * getPackageDelivery sends as a new carrier.
     */
    override fun onGetCarriersError(e: Throwable) {
        Toast.makeText(context, R.string.error_general, Toast.LENGTH_SHORT).show()
        Log.e(this::class.simpleName, e.localizedMessage, e)
    }

    override fun onGetLocationsError(e: Throwable) {
        Toast.makeText(context, R.string.error_general, Toast.LENGTH_SHORT).show()
        Log.e(this::class.simpleName, e.localizedMessage, e)
    }
}
