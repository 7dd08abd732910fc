/*
 * Pairs the invite sign-up screen with its presenter. The View gets a success and a failure
 * callback for each of the Presenter's three requests: fetching an invite, uploading a picture and
 * accepting the invite.
 */
package br.welvora.app.signup.invite

import android.content.Context
import android.graphics.Bitmap

import br.welvora.app.rest.entities.NeighborInviteJson

import io.solmetia.core.BasePresenter
import io.solmetia.core.BaseView

import java.io.IOException

interface InviteSignUpContract{
    interface View: BaseView<Presenter>{

        fun inviteFound(invite: NeighborInviteJson)

        fun getInviteFailed()

        fun pictureUploaded(pictureName: String)

        fun pictureUploadFailed()

        fun accepted(invite: NeighborInviteJson)

        /**
         * The message may be null, and the activity then shows its own generic text.
         */
        fun acceptFailed(message: String?)
    }

    interface Presenter: BasePresenter{

        fun getInvite(inviteId: String)

        @Throws(IOException::class)
        fun uploadUserPicture(context: Context, bitmap: Bitmap)

        fun acceptInvite(invite: NeighborInviteJson)

    }
}
