/*
 * Screen for registering new package deliveries. It wires a CreatePackageDeliveryPresenter backed
 * by PackageDeliveryService to a CreatePackageDeliveryAdapter, which holds the form and the
 * packages added so far. The adapter calls back into the activity to scroll the list and to start
 * a barcode scan, and the scanned code comes back through onActivityResult to the adapter. Save
 * hands the adapter's packages to the presenter. The view methods then toggle the save button,
 * close the screen on success or show an error on failure.
 */
package br.welvora.app.packagedelivery.create

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.google.zxing.integration.android.IntentIntegrator

import io.solmetia.core.data.UserContext

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator

import android.support.v7.app.AppCompatActivity

open class CreatePackageDeliveryActivity: AppCompatActivity(), CreatePackageDeliveryContract.View{

  override lateinit var presenter: CreatePackageDeliveryContract.Presenter
  private var mPackages: RecyclerView? = null
  private var mToolBar: Toolbar? = null
  private var mCancel: Button? = null
  private var mSave: Button? = null
  private lateinit var mPackagesAdapter: CreatePackageDeliveryAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_package_delivery_create)
    val dataSource = PackageDeliveryService.Factory.create()
    presenter =
      CreatePackageDeliveryPresenter(dataSource, this)
    presenter.subscribe()

    mPackages = findViewById(R.id.package_delivery_list)
    mToolBar = findViewById(R.id.toolbar)
    mCancel = findViewById(R.id.btn_cancel)
    mSave = findViewById(R.id.btn_save)

    setUpActionBar()

    val userContext = UserContext.get(this)
    mPackagesAdapter = CreatePackageDeliveryAdapter(
      this,
      userContext,
      scrollTo = ::scrollTo,
      scanBarcode = {
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        integrator.initiateScan()
      })
    // While an entry is being edited, the save button is disabled, so a half-edited package can't
    // be sent.
    mPackagesAdapter.setOnEditModeListener { isEditModeEnabled -> mSave?.isEnabled = !isEditModeEnabled }
    mPackages?.layoutManager = LinearLayoutManager(this)
    mPackages?.adapter = mPackagesAdapter

    mPackages?.itemAnimator = FadeInLeftAnimator()
    mPackages?.itemAnimator?.addDuration = 500
    mPackages?.itemAnimator?.removeDuration = 500

    mCancel?.setOnClickListener { cancel() }
    mSave?.setOnClickListener { save() }
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.unsubscribe()
  }

  fun cancel() {
    MaterialDialog.Builder(this)
            .theme(Theme.LIGHT)
            .content(getString(R.string.ask_cancel_operation))
            .positiveText(R.string.yes)
            .negativeText(R.string.no)
            .onPositive { dialog, _ ->
              dialog.dismiss()
              // Closes the screen without saving, so packages held only by the adapter are
              // dropped.
              this.finish()
            }
            .onNegative { dialog, _ -> dialog.dismiss() }
            .show()
  }

  fun save() {
    // There are three cases. With an empty list and a valid form, the form's single package is
    // added and saved, so one package needs no explicit add. With an empty list and an invalid
    // form, a toast asks for a package. With at least one listed package, only the list is saved
    // and any form contents are left out.
    if (mPackagesAdapter.packages.isEmpty() && mPackagesAdapter.isFormValid()) {
      mPackagesAdapter.addSinglePackageToList()
      presenter.savePackages(mPackagesAdapter.packages)
      return
    }

    if (mPackagesAdapter.packages.isEmpty()) {
      Toast.makeText(this, R.string.add_package_validation, Toast.LENGTH_LONG).show()
    } else {
      presenter.savePackages(mPackagesAdapter.packages)
    }
  }

  fun scrollTo(position: Int) {
    (this.mPackages?.layoutManager as LinearLayoutManager).scrollToPosition(position)
  }

  fun setUpActionBar() {
    setSupportActionBar(mToolBar)
    supportActionBar?.setHomeButtonEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.add_new_package)
  }

  override fun setLoading(active: Boolean) {
    // The save button is shared with the edit-mode listener, so whichever of the two runs last
    // decides whether it is enabled.
    mSave?.isEnabled = !active
  }

  override fun packagesSaved(packages: List<PackageDeliveryJson>) {
    Toast.makeText(this, R.string.package_saved_successfully, Toast.LENGTH_LONG).show()
    finish()
  }

  override fun packagesSaveFailed(e: Throwable) {
    // The indefinite snackbar stays until its OK action is tapped, and that action only moves
    // focus back to the save button. The packages stay in the list for another try.
    Snackbar.make(
      mSave!!,
      R.string.package_save_failed,
      Snackbar.LENGTH_INDEFINITE
    ).setAction(R.string.ok) { mSave?.requestFocus() }.show()
  }

  /**
   * parseActivityResult returns null for results that don't come from the scanner, and contents is
   * null when the scan was cancelled, so only a code that was actually read reaches the adapter.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
    if (result != null) {
      val contents = result.contents
      if (contents != null) {
        mPackagesAdapter.onScanBarcode(contents)
      }
    }
  }
}
