/*
 * Runs the screen where a user files a car request. onCreate builds the presenter, whose subscribe
 * sets itself back on this view. It then fills the header with the current user's name and unit
 * and lists each vehicle as a checkable CarItem row, with an "other" row last. At most one row
 * stays checked, and that row is held in selectedCar. The save button builds a message from
 * selectedCar, name, unit and the typed description and passes it to presenter.requestCar. The
 * presenter answers through setLoading, requested or requestFailed, and onDetachedFromWindow has
 * it drop pending requests.
 */
package br.welvora.app.carrequest

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.requests.RequestCategoryAlias
import br.welvora.app.rest.api.CarRequestService
import br.welvora.app.rest.entities.ToSaveTrusteeDiscussionJson
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson
import br.welvora.app.widget.result.SuccessDialog

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.VehicleJson
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.showSnackBar

import kotlinx.android.synthetic.main.activity_create_car_requesst.*

class CreateCarRequestActivity : AppCompatActivity(), CreateCarRequestContract.View {

    override lateinit var presenter: CreateCarRequestContract.Presenter
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    var selectedCar: VehicleJson? = null
    // Created in onCreate before displayInfo, which adds it to the list, so a later init would
    // throw on access.
    lateinit var other: CarItem
    // Set by displayInfo and read by message; stays null when there is no current user, and unit
    // also stays null when no unit description exists.
    var name: String? = null
    var unit: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_car_requesst)

        // subscribe assigns the presenter back onto this view, so it must run after construction.
        presenter = CreateCarRequestPresenter(CarRequestService.Factory.create(), this)
        presenter.subscribe()

        other = getCarItem(VehicleJson(getString(R.string.other)))

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.car_request)
        }

        save.setOnClickListener { openRequest() }

        displayInfo()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.unsubscribe()
    }

    private fun displayInfo() {
        val context = UserContext.get(this)
        // Without a current user the header, vehicle list and warning keep their layout defaults.
        val user = context?.currentUser ?: return

        userPicture.loadCircleImage(this, user.pictureUrl, true)
        name = user.toString()
        userName.text = name

        if (context.currentCondo != null) {
            val desc = user.getPropertyDesc(context.currentCondo)
            if (desc.isPresent) {
                unit = desc.get()
                unitDesc.text = unit
            } else {
                unitDesc.visibility = View.GONE
            }
        } else {
            unitDesc.visibility = View.GONE
        }

        // With two vehicles the list gets three rows: both vehicles, then "other".
        if (user.vehicles.size > 0) {
            user.vehicles.map { getCarItem(it) }.forEach { vehiclesList.addView(it) }
            vehiclesList.addView(other)
        } else {
            vehiclesList.visibility = View.GONE
            selectCarLabel.visibility = View.GONE
            noCars.visibility = View.VISIBLE
        }

        warningHeader.visibility = if (context.hasCondoAdminProperty("vehicles")) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun getCarItem(car: VehicleJson): CarItem {
        return CarItem(this).apply {
            vehicle = car
            // Checking a row unchecks every other row and stores its vehicle, and unchecking
            // clears selectedCar. otherWarning is shown only while the "other" row is checked.
            onChecked = { view, vehicle, isChecked ->
                selectedCar = if (isChecked) {
                    deselectAll(view)
                    vehicle
                } else {
                    null
                }

                if (view == other) {
                    if (selectedCar != null) {
                        otherWarning.visibility = View.VISIBLE
                    } else {
                        otherWarning.visibility = View.GONE
                    }
                } else {
                    otherWarning.visibility = View.GONE
                }
            }
        }
    }

    // Casts each child to CarItem, which holds because displayInfo adds only CarItem rows.
    private fun deselectAll(view: CarItem) {
        (0 until vehiclesList.childCount).map { vehiclesList.getChildAt(it) }
                .filter { view != it }
                .forEach { (it as CarItem).isChecked = false }
    }

    private fun openRequest() {
        val request = ToSaveTrusteeDiscussionJson().also {
            it.title = getString(R.string.car_request)
            it.text = message
            it.categoryAlias = RequestCategoryAlias.CAR_REQUEST.name
        }

        val context = UserContext.get(this)
        // A null user id is sent as an empty string.
        request.entityFilterId = context.currentUser.id ?: ""
        presenter.requestCar(request)
    }

    // Joins the parts with " - ", skipping null ones, so plate P, name N, unit U and description D
    // give "P - N - U - D". With no car and no unit it gives "N - D". The description is always
    // appended, even when blank.
    private val message: String
        get() {
            val text = StringBuilder()
            selectedCar?.let {
                text.append(it.licensePlate + " - ")
            }
            name?.let { text.append(it) }
            unit?.let { text.append(" - $it") }

            text.append(" - ${description.text}")

            return text.toString()
        }

    override fun setLoading(active: Boolean) {
        // Disabling save while a request runs stops duplicate submissions.
        save.isEnabled = !active
    }

    // Both the action button and back close the dialog and finish the screen.
    override fun requested(request: TrusteeDiscussionJson) {
        SuccessDialog.newInstance(getString(R.string.car_request_created),
                getString(R.string.created_f),
                getString(R.string.car_request_created_subtitle))
                .apply {
                    onActionClick = {
                        finish()
                        dismiss()
                    }
                    onBackClick = {
                        finish()
                        dismiss()
                    }

                }
                .show(supportFragmentManager, "success")
    }

    // The form is left as typed, so the user can press save again.
    override fun requestFailed() {
        root.showSnackBar(R.string.open_request_failed, Snackbar.LENGTH_LONG)
    }
}
