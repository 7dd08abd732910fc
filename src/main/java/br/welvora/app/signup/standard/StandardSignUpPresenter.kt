/*
 * Runs sign-up requests against a SignUpService and reports each outcome to the view. Every
 * request is an Rx chain that works on the io scheduler, delivers on the main thread, shows
 * loading from subscription to termination, and calls one success or one failure method on the
 * view. Each subscription is kept in compositeDisposable, so unsubscribe cancels all in-flight
 * requests.
 */
package br.welvora.app.signup.standard

import android.content.Context
import android.graphics.Bitmap

import br.welvora.app.rest.api.SignUpService
import br.welvora.app.rest.entities.UserRegisterJson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class StandardSignUpPresenter(
    var dataSource: SignUpService,
    val view: StandardSignUpContract.View
) : StandardSignUpContract.Presenter {

    /**
     * Set after getUser swaps dataSource and never reset, so later getUser failures go straight to
     * getUserFailed and all later requests use the swapped service.
     */
    var swapped = false
    val compositeDisposable = CompositeDisposable()

    override fun subscribe() {
        view.presenter = this
    }

    override fun unsubscribe() = compositeDisposable.clear()

    override fun getUser(userId: String, token: String) {
        val disposable = dataSource.getUserById(userId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ user ->
                view.showUser(user)
            }, {
                // On the first failure, retry once against the old API version
                if (swapped) {
                    view.getUserFailed()
                } else {
                    dataSource = SignUpService.Factory.create(true)
                    swapped = true
                    // The failed subscription stays in compositeDisposable until unsubscribe
                    // clears it.
                    getUser(userId, token)
                }
            })

        compositeDisposable.add(disposable)
    }

    override fun saveUser(email: String, token: String, user: UserRegisterJson) {
        val disposable = dataSource.saveUserByEmail(email, token, user)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ userSaved ->
                view.userSaved(userSaved)
            }, {
                view.saveUserFailed()
            })

        compositeDisposable.add(disposable)
    }

    /**
     * File errors reach the caller synchronously, before any request starts or loading shows.
     */
    @Throws(IOException::class)
    override fun uploadUserPicture(context: Context, bitmap: Bitmap) {
        // The name is fixed, so each upload overwrites the last picture; createNewFile does
        // nothing if the file exists, and FileOutputStream truncates it.
        val file = File(context.cacheDir, "profile_picture.jpeg").apply {
            createNewFile()
        }

        val stream = ByteArrayOutputStream()
        // Quality 100, the top of the 0–100 scale, gives the largest JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val bitmapData = stream.toByteArray()

        FileOutputStream(file).apply {
            write(bitmapData)
            flush()
            close()
        }

        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)

        // The form field is named "file" and the part's filename is profile_picture.jpeg.
        val multipartBody = MultipartBody.Part.createFormData("file", file.name, requestFile)

        val disposable = dataSource.updateUserPicture(multipartBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ url ->
                view.pictureUploaded(url.string())
            },{
                view.pictureUploadFailed()
            })

        compositeDisposable.add(disposable)
    }
}
