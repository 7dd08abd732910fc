/*
 * A collapsible profile section with four privacy switches, inflated from view_profile_privacy.
 * setPrivacySettings fills the switches from server data and only then attaches the change
 * listeners. getPrivacySettings reads the switches back into a PrivacySettingsJson, or returns
 * null when getUpdated() is false.
 */
package br.welvora.app.profile

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import br.welvora.app.R
import br.welvora.app.rest.entities.PrivacySettingsJson

import io.solmetia.core.extensions.reverseRotate180
import io.solmetia.core.extensions.rotate180

class ProfilePrivacyView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null, defStyleAttr:
                                                   Int = 0) : ProfileLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profile_privacy, this, true)

        // The current visibility of the content panel decides the branch: a visible panel
        // collapses with rotate180, a hidden one expands with reverseRotate180.
        findViewById<ImageView>(R.id.expand).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.content).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.content).visibility = View.GONE
                findViewById<ImageView>(R.id.expand).rotate180(250)
            } else {
                findViewById<LinearLayout>(R.id.content).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.expand).reverseRotate180(250)
            }
        }
    }

    /**
     * All four switches share the single onSwitchChange listener.
     */
    private fun setupListeners() {
        findViewById<SwitchCompat>(R.id.showAddress).setOnCheckedChangeListener(onSwitchChange)
        findViewById<SwitchCompat>(R.id.showTelephone).setOnCheckedChangeListener(onSwitchChange)
        findViewById<SwitchCompat>(R.id.showEmail).setOnCheckedChangeListener(onSwitchChange)
        findViewById<SwitchCompat>(R.id.showOnResidents).setOnCheckedChangeListener(onSwitchChange)
    }

    fun setPrivacySettings(privacySettings: PrivacySettingsJson) {
        findViewById<SwitchCompat>(R.id.showAddress).isChecked = privacySettings.showAddress
        findViewById<SwitchCompat>(R.id.showTelephone).isChecked = privacySettings.showTelephone
        findViewById<SwitchCompat>(R.id.showEmail).isChecked = privacySettings.showEmail
        // The showOnResidents switch maps to the showOnList field.
        findViewById<SwitchCompat>(R.id.showOnResidents).isChecked = privacySettings.showOnList

        // On the first call the listeners are attached only after the values are set, so loading
        // server data does not go through onSwitchChange.
        setupListeners()
    }

    fun getPrivacySettings(): PrivacySettingsJson? {
        if (!getUpdated()) return null

        // Argument order follows the switches: address, telephone, email, then showOnResidents.
        return PrivacySettingsJson(
            findViewById<SwitchCompat>(R.id.showAddress).isChecked,
            findViewById<SwitchCompat>(R.id.showTelephone).isChecked,
            findViewById<SwitchCompat>(R.id.showEmail).isChecked,
            findViewById<SwitchCompat>(R.id.showOnResidents).isChecked
        )
    }

}
