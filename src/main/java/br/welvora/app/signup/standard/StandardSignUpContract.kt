/*
 * Declares both sides of the link-based sign-up screen. The Presenter loads a registration by user
 * id and token, uploads a picture and saves the user. The View declares a success and a failure
 * callback for each of those three requests.
 */
package br.welvora.app.signup.standard

import android.content.Context
import android.graphics.Bitmap

import br.welvora.app.rest.entities.UserRegisterJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

import java.io.IOException

interface StandardSignUpContract {

    interface Presenter : BasePresenter {

        fun getUser(userId: String, token: String)

        @Throws(IOException::class)
        fun uploadUserPicture(context: Context, bitmap: Bitmap)

        /**
         * The link's token travels with the save, next to the email and the filled-in record.
         */
        fun saveUser(email: String, token: String, user: UserRegisterJson)
    }

    interface View : BaseView<Presenter> {

        fun showUser(user: UserRegisterJson)

        fun getUserFailed()

        fun userSaved(user: UserRegisterJson)

        fun saveUserFailed()

        fun pictureUploaded(pictureName: String)

        fun pictureUploadFailed()
    }
}
