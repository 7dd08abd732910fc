/*
 * A fragment form for showing and editing a resident's name, email, documents, phone numbers and
 * licence plates. onCreate reads the resident passed under the "resident" argument key, plus two
 * condo-admin flags that decide whether the vehicle and document fields are shown. onViewCreated
 * fills the form from that resident and locks some fields, or starts a blank resident when none
 * was passed. getUser writes the form back into that same object, so it can only be called once
 * the view exists. Create the fragment through newInstance so the argument is present.
 */
package br.welvora.app.resident.add.info

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R

import io.solmetia.core.data.PhoneJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.VehicleJson
import io.solmetia.core.extensions.setTextFromHtml

import kotlinx.android.synthetic.main.fragment_resident_info.*

class ResidentInfoFragment : Fragment() {

    // The resident being edited. It is replaced by a fresh UserDataJson in onViewCreated when none
    // was passed, and getUser changes it in place instead of copying it.
    private var user: UserDataJson? = null
    private  var displayVehicles = false
    private var displayDocuments = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            user = it.getParcelable("resident")
        }

        // Both flags are read once per creation. They decide which fields appear and whether
        // getUser rewrites the vehicle list.
        displayVehicles = UserContext.get(context).hasCondoAdminProperty("vehicles")
        displayDocuments = UserContext.get(context).hasCondoAdminProperty("residentDocuments")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_resident_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firstNameLabel.setTextFromHtml(R.string.first_name_mandatory)
        lastNameLabel.setTextFromHtml(R.string.last_name_mandatory)
        emailLabel.setTextFromHtml(R.string.email_mandatory)

        // Only the plates list depends on a flag here. The phones list is always shown.
        if (!displayVehicles) {
            plates.visibility = View.GONE
            platesDivider.visibility = View.GONE
        }

        if (user != null) {
            firstName.setText(user?.first_name)
            lastName.setText(user?.last_name)
            email.setText(user?.email)
            if(displayDocuments) {
                document.setText(user?.documentNumber)
                billingDocument.setText(user?.billingDocument)
            } else {
                document.visibility = View.GONE
                documentNumberLabel.visibility = View.GONE
                billingDocument.visibility = View.GONE
                billingDocumentLabel.visibility = View.GONE
            }
            // The name fields are locked when the linked-account flag is set, and the email is
            // locked once the resident has logged in.
            if (user!!.linkedToAssociaAccount) {
                firstName.isEnabled = false
                lastName.isEnabled = false
            }
            // A phone with a null number gets no row.
            for (phone in user?.phones!!) {
                phone.number?.let {
                    phones.addItem(it)
                }
            }

            if (displayVehicles) {
                for (vehicle in user?.vehicles!!) {
                    vehicle.licensePlate?.let {
                        plates.addItem(it)
                    }
                }
            }

            if (user!!.linkedToAssociaAccount) {
                firstName.isEnabled = false
                lastName.isEnabled = false
            }
            if(user!!.hasLoggedIn) {
                email.isEnabled = false
            }

        } else {
            // This blank object gives getUser something to fill when a new resident is being
            // added.
            user = UserDataJson()
        }
    }

    fun getUser(): UserDataJson? {
        // All three mandatory fields must have text. If any is empty, for example the email, the
        // method returns null and leaves the resident unchanged.
        if (firstName.text.isNotEmpty() && lastName.text.isNotEmpty() && email.text.isNotEmpty()) {
            user?.first_name = firstName.text.toString()
            user?.last_name = lastName.text.toString()
            user?.email = email.text.toString()
            user?.documentNumber = document.text.toString()
            user?.billingDocument = billingDocument.text.toString()

            // The phone list is rebuilt from the current rows and blank rows are dropped. For
            // example, rows "123" and "" give a single PhoneJson.
            user?.phones?.clear()

            for (value in phones.getValues()) {
                if (!value.isNullOrBlank()) {
                    user?.phones?.add(PhoneJson(value))
                }
            }
            // Vehicles are rewritten only when the flag is on, so existing vehicles are kept while
            // plates are hidden.
            if (displayVehicles) {
                user?.vehicles?.clear()
                for (value in plates.getValues()) {
                    if (!value.isNullOrBlank()) {
                        user?.vehicles?.add(VehicleJson(value))
                    }
                }
            }
            return user
        }
        return null
    }

    companion object {
        @JvmStatic
        fun newInstance(resident: UserDataJson?) = ResidentInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelable("resident", resident)
            }
        }
    }

}
