package br.welvora.app.rest.entities

import android.os.Parcelable
import io.solmetia.core.data.PhoneJson
import io.solmetia.core.data.VehicleJson
import io.solmetia.core.data.accounts.PublicUserPropertyJson
import kotlinx.android.parcel.Parcelize

/**
 * The person accepting a neighbour invitation, sent inside NeighborInviteJson. pictureName is the
 * name the picture upload returned.
 */
@Parcelize
data class InviteeJson(
        var firstName: String?,
        var lastName: String?,
        var email: String?,
        var pictureName: String?,
        var phones: List<PhoneJson>?,
        var vehicles: List<VehicleJson>?,
        var properties: List<PublicUserPropertyJson>?
) : Parcelable
