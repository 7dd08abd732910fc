/*
 * Pairs the signature screen with its presenter: the presenter uploads a bitmap under a file name,
 * and the view receives either the resulting URL or the error.
 */
package br.welvora.app.packagedelivery.detail

import android.content.Context
import android.graphics.Bitmap

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

interface PackageDeliverySignatureContract {
    interface View : BaseView<Presenter> {
        fun signatureUploaded(signatureUrl: String)
        fun signatureUploadFailed(e: Throwable)
    }

    interface Presenter : BasePresenter {
        fun upload(context: Context, fileName: String, signature: Bitmap)
    }
}
