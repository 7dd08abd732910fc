/*
 * Parcelable person identified by entityUuid, with a name, an email and a list of phones.
 */
package br.welvora.app.rest.entities.signup

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The phones list can be parcelled because AisPhone is itself Parcelable.
 */
@Parcelize
data class AisPerson(
    val entityUuid: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phones: List<AisPhone>
) : Parcelable
