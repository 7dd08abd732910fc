/*
 * Writes the signature bitmap as a PNG into the app cache, sends it as a multipart upload through
 * PackageDeliveryService and reports the outcome to the view. The request runs on an IO thread,
 * with callbacks on the main thread. Loading is switched on at subscription and off when the
 * request ends. Each upload's subscription is added to a CompositeDisposable that unsubscribe
 * clears, dropping callbacks still pending.
 */
package br.welvora.app.packagedelivery.detail

import android.content.Context
import android.graphics.Bitmap

import br.welvora.app.rest.api.PackageDeliveryService

import com.google.common.base.Preconditions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PackageDeliverySignaturePresenter(dataSource: PackageDeliveryService, view: PackageDeliverySignatureContract.View)
    : PackageDeliverySignatureContract.Presenter {

    /**
     * clear rather than dispose keeps the container usable, so upload still works after
     * unsubscribe.
     */
    private var compositeDisposable = CompositeDisposable()

    private val view: PackageDeliverySignatureContract.View = Preconditions.checkNotNull(view, "${this::class.simpleName}: view cannot be null")

    private var dataSource: PackageDeliveryService = Preconditions.checkNotNull(dataSource, "${this::class.simpleName}: dataSource cannot be null")

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() {
        compositeDisposable.clear()
    }

    override fun upload(context: Context, fileName: String, signature: Bitmap) {
        // For an id of "42" this is "42.png" in the cache dir; createNewFile leaves an existing
        // file, and the stream below overwrites it.
        val f = File(context.cacheDir, "$fileName.png")
        f.createNewFile()

        val bos = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 0 is ignored.
        signature.compress(Bitmap.CompressFormat.PNG, 0, bos)
        val bitmapdata = bos.toByteArray()

        // The file is written on the calling thread before the request starts.
        val fos = FileOutputStream(f)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()

        // Sent as form field "file" with the cached file's name as the part's file name.
        val fileToUpload = MultipartBody.Part.createFormData("file", f.name, RequestBody.create(MediaType.parse("image/*"), f))

        val uploadObservable = dataSource.uploadSignature(fileToUpload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.setLoading(true) }
                .doFinally { view.setLoading(false) }
                .subscribe(
                        { signatureUrlResponse ->
                            view.signatureUploaded(signatureUrlResponse.string())
                        },
                        { e ->
                            view.signatureUploadFailed(e)
                        }
                )

        compositeDisposable.add(uploadObservable)
    }
}
