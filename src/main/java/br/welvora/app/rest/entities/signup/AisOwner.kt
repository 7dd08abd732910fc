/*
 * Signup owner record that combines name, email, phones and four linked UUIDs in one Parcelable
 * object.
 */
package br.welvora.app.rest.entities.signup

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only tsUserId and password may be null; every other field must be given.
 */
@Parcelize
data class AisOwner(
    val tsUserId: String?,
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String?,
    val phones: List<AisPhone>,
    val aisAccountUuid: String,
    val aisPersonUuid: String,
    val aisUnitUuid: String,
    val aisCommunityUuid: String
) : Parcelable
