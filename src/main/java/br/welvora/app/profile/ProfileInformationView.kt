/*
 * Profile editing panel that fills a collapsible form from the current user's data, tracks edits
 * through the inherited updated flag and writes the form back into the same UserDataJson. Phones
 * and plates hold one primary field plus extra ProfileFieldView rows added to the phones and
 * plates containers, either while loading or when the add buttons are clicked. Text watchers are
 * attached only after values are filled in, so loading does not mark the form as changed.
 * getUserData reads and clears that flag, returning null when nothing changed since the previous
 * call. Picture selection is handed to the hosting ProfileActivity, which later calls
 * updatePicture and setLoading.
 */
package br.welvora.app.profile

import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import br.welvora.app.R
import br.welvora.app.widget.ProfileFieldView

import io.solmetia.core.data.PhoneJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.VehicleJson
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.reverseRotate180
import io.solmetia.core.extensions.rotate180
import io.solmetia.core.extensions.setTextFromHtml

import kotlinx.android.synthetic.main.view_profile_information.view.*

class ProfileInformationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProfileLayout(context, attrs, defStyleAttr) {

    private val userContext = UserContext.get(context)
    // Read once at construction; getUserData writes the edited values into this same object and
    // returns it.
    private val userData: UserDataJson? = userContext.currentUser

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profile_information, this, true)
        // Clicking the arrow toggles the content between shown and gone, turning the arrow half a
        // turn over 250 units each way.
        expand.setOnClickListener {
            if (content.visibility == View.VISIBLE) {
                content.visibility = View.GONE
                expand.rotate180(250)
            } else {
                content.visibility = View.VISIBLE
                expand.reverseRotate180(250)
            }
        }

        primaryPlate.setHint(PLATE_HINT)
        firstNameLabel.setTextFromHtml(R.string.first_name_mandatory)
        lastNameLabel.setTextFromHtml(R.string.last_name_mandatory)

        // Flags a change before adding the row, so adding an empty phone counts as an edit even
        // though getUserData later drops empty values.
        addPhone.setOnClickListener {
            setUpdated(true)
            addPhone("")
        }
        addPlate.setOnClickListener {
            setUpdated(true)
            addPlate("", onTextChange)
        }

        // The view's context must be a ProfileActivity, otherwise the cast throws
        // ClassCastException.
        profilePictureCard.setOnClickListener {
            setUpdated(true)
            (context as ProfileActivity).selectImage()
        }

        // Filling happens before the name watchers are attached, so the setText calls in
        // displayInfo do not set the updated flag.
        displayInfo()
        firstName.addTextChangedListener(onTextChange)
        lastName.addTextChangedListener(onTextChange)
    }

    private fun displayInfo() {
        profilePicture.loadCircleImage(context, R.drawable.user_nophoto)
        userData?.let {
            firstName.setText(it.first_name)
            lastName.setText(it.last_name)
            // The safe call yields null when userContext is null, and null is not false, so nonUs
            // stays visible in that case.
            if (userContext?.hasCondoAdminProperty("residentDocuments") == false) {
                nonUs.visibility = View.GONE
            }
            document.setText(it.documentNumber)
            billingDocument.setText(it.billingDocument)
            profilePicture.loadCircleImage(context, it.smallPictureUrl, true)
            primaryPhone.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_CLASS_PHONE)
            if (it.linkedToAssociaAccount) {
                firstName.isEnabled = false
                lastName.isEnabled = false
            }
            if (it.phones.isEmpty()) {
                primaryPhone.enablePhoneNumberFormatting { setUpdated(true) }
            }
            (it.phones ?: emptyList()).map { p -> p.number }.forEachIndexed { index, number ->
                number?.let {
                    // Index counts all phones, including ones with a null number: numbers [null,
                    // "1", "2"] leave the primary empty and add two extra rows.
                    if (index == 0) {
                        primaryPhone.enablePhoneNumberFormatting { setUpdated(true) }
                        primaryPhone.value = it
                    } else addPhone(it)
                }
            }
            // Plates are shown only when the vehicles property is set; otherwise the list, its add
            // button, label and divider are hidden.
            if (UserContext.get(context).hasCondoAdminProperty("vehicles")) {
                if ((it.vehicles ?: emptyList()).isEmpty()) primaryPlate.addTextWatcher(onTextChange)
                (it.vehicles ?: emptyList()).map { v -> v.licensePlate }.forEachIndexed { index, plate ->
                    plate?.let {
                        if (index == 0) {
                            // The value is set before the watcher is attached, so a loaded plate
                            // does not count as an edit.
                            primaryPlate.value = it
                            primaryPlate.addTextWatcher(onTextChange)
                        } else addPlate(it, onTextChange)
                    }
                }
            } else {
                plates.visibility = View.GONE
                addPlate.visibility = View.GONE
                platesLabel.visibility = View.GONE
                platesDivider.visibility = View.GONE
            }
        }
    }

    fun isUserDataValid(): Boolean {
        val firstNameText = firstName.text
        val lastNameText = lastName.text

        // Both names must contain a non-whitespace character; a name of " " fails.
        return !(firstNameText == null || firstNameText.isBlank() || lastNameText == null || lastNameText.isBlank())
    }

    fun getUserData(): UserDataJson? {
        // Reading the flag clears it, so a second call with no edits in between returns null.
        if (!getUpdated()) return null
        userData?.let { data ->
            data.first_name = firstName.text.toString()
            data.last_name = lastName.text.toString()
            data.documentNumber = document.text.trim().toString()
            data.billingDocument = billingDocument.text.trim().toString()
            // Rebuilds the list from the current rows in order, skipping rows that are not
            // ProfileFieldView or whose value is empty.
            data.phones = ArrayList<PhoneJson>().apply {
                for (index in 0 until phones.childCount) {
                    (phones.getChildAt(index) as? ProfileFieldView)?.value?.let {
                        if (it.isNotEmpty()) add(PhoneJson(it))
                    }
                }
            }
            data.vehicles = ArrayList<VehicleJson>().apply {
                for (index in 0 until plates.childCount) {
                    (plates.getChildAt(index) as? ProfileFieldView)?.value?.let {
                        if (it.isNotEmpty()) add(VehicleJson(it))
                    }
                }
            }
        }
        return userData
    }

    fun updatePicture(url: String) {
        profilePicture.loadCircleImage(context, url, true)
    }

    // Clearing a row removes it and flags a change; the value is assigned before the watcher, so a
    // preset number does not flag one.
    private fun addPhone(value: String) {
        val view = ProfileFieldView(context).apply {
            setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_CLASS_PHONE)
            onClearClicked = {
                this@ProfileInformationView.phones.removeView(it)
                setUpdated(true)
            }
            enablePhoneNumberFormatting()
            this.value = value
            addTextWatcher(this@ProfileInformationView.onTextChange)
        }
        phones.addView(view)
    }

    // The watcher is optional; rows added without one never set the flag when edited.
    private fun addPlate(value: String, textWatcher: TextWatcher? = null) {
        val view = ProfileFieldView(context).apply {
            onClearClicked = {
                this@ProfileInformationView.plates.removeView(it)
                setUpdated(true)
            }
            this.value = value
            setHint(PLATE_HINT)
            textWatcher?.let { addTextWatcher(it) }
        }
        plates.addView(view)
    }

    fun setLoading(active: Boolean) {
        pictureProgress.visibility = if (active) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Placeholder shown in the primary plate and in every added plate row.
         */
        const val PLATE_HINT = "000 0000"
    }

}
