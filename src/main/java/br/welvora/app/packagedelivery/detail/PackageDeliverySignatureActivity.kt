/*
 * Captures a handwritten signature for a delivery, uploads it through the signature presenter and
 * returns the signed delivery to the calling screen. The delivery arrives as the
 * "package_delivery" intent extra and must be present. Proceed and clear are enabled only while
 * the pad holds a signature. On a successful upload the returned URL is stored on the delivery,
 * which is sent back with RESULT_OK under "package_delivery_signed". On failure a toast is shown
 * and the screen stays open for another try.
 */
package br.welvora.app.packagedelivery.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.rest.api.PackageDeliveryService
import br.welvora.app.rest.entities.PackageDeliveryJson

import com.github.gcacace.signaturepad.views.SignaturePad

class PackageDeliverySignatureActivity : AppCompatActivity(), PackageDeliverySignatureContract.View {
    override lateinit var presenter: PackageDeliverySignatureContract.Presenter

    /**
     * Lazy, so the lookup runs after setContentView, at its first use in setSupportActionBar.
     */
    private val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    private lateinit var packageDelivery: PackageDeliveryJson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_delivery_signature)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.add_digital_signature)

        findViewById<Button>(R.id.proceed).setOnClickListener { proceed() }
        findViewById<Button>(R.id.cancel).setOnClickListener { cancel() }
        findViewById<FrameLayout>(R.id.clear).setOnClickListener { clear() }

        // Both start disabled because the pad is empty.
        findViewById<Button>(R.id.proceed).isEnabled = false
        findViewById<FrameLayout>(R.id.clear).isEnabled = false

        findViewById<SignaturePad>(R.id.signaturePad).setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
            }

            override fun onSigned() {
                findViewById<Button>(R.id.proceed)?.isEnabled = true
                findViewById<FrameLayout>(R.id.clear)?.isEnabled = true
            }

            override fun onClear() {
                findViewById<Button>(R.id.proceed)?.isEnabled = false
                findViewById<FrameLayout>(R.id.clear)?.isEnabled = false
            }
        })

        presenter = PackageDeliverySignaturePresenter(PackageDeliveryService.Factory.create(), this)
        // subscribe assigns the new presenter to this view's presenter property.
        presenter.subscribe()

        // Both non-null assertions throw if the extras or the delivery are missing, so the caller
        // must always pass the delivery.
        this.packageDelivery = intent.extras!!.getParcelable<PackageDeliveryJson>("package_delivery")!!
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.unsubscribe()
    }

    private fun proceed() {
        // The delivery id becomes the cached PNG's file name, so it must not be null; the pad's
        // bitmap is asserted non-null as well.
        presenter.upload(this, packageDelivery.id!!, findViewById<SignaturePad>(R.id.signaturePad).signatureBitmap!!)
    }

    fun cancel() {
        finish()
    }

    fun clear() {
        findViewById<SignaturePad>(R.id.signaturePad).clear()
    }

    override fun signatureUploaded(signatureUrl: String) {
        // Mutates the delivery received in the intent and returns that same object.
        packageDelivery.signatureUrl = signatureUrl

        val intent = Intent()
        intent.putExtra("package_delivery_signed", packageDelivery)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun signatureUploadFailed(e: Throwable) {
        Toast.makeText(this, R.string.package_signature_upload_failed, Toast.LENGTH_LONG).show()
    }

    override fun setLoading(active: Boolean) {
        // Disables proceed during the upload and enables it again once the upload ends.
        findViewById<Button>(R.id.proceed)?.isEnabled = !active
    }
}
