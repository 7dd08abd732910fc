/*
 * A card that shows a vehicle's licence plate next to a radio button. Assigning vehicle refreshes
 * the plate text. Every change of the button's state, whether from a tap on the card or from
 * setting isChecked, is reported through onChecked.
 */
package br.welvora.app.carrequest

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.VehicleJson

class CarItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives this item, its vehicle and the new state; it also fires on unchecking.
     */
    var onChecked: ((CarItem, VehicleJson?, Boolean) -> Unit)? = null

    var vehicle: VehicleJson? = null
        set(value) {
            field = value
            updateVehicle()
        }

    var isChecked: Boolean
        get() = findViewById<RadioButton>(R.id.select).isChecked
        set(checked) {
            findViewById<RadioButton>(R.id.select).isChecked = checked
        }

    private fun updateVehicle() {
        // A null vehicle leaves the previous plate text unchanged.
        vehicle?.let { it -> findViewById<TextView>(R.id.plate).text = it.licensePlate }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_car, this, true)
        findViewById<RadioButton>(R.id.select).setOnCheckedChangeListener { _, checked ->
            onChecked?.invoke(this, vehicle, checked)
        }

        // Tapping the card selects this item's radio button
        findViewById<CardView>(R.id.card).setOnClickListener {
            // Only checks; tapping an already selected card does not uncheck it.
            findViewById<RadioButton>(R.id.select).isChecked = true
        }
    }
}
