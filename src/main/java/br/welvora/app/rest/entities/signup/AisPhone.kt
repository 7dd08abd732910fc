/*
 * Wraps a single phone number string so it can be parcelled.
 */
package br.welvora.app.rest.entities.signup

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * AisOwner and AisPerson keep phone lists of this type.
 */
@Parcelize
data class AisPhone(
    val number: String
) : Parcelable
