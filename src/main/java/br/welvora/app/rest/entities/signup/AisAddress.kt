/*
 * Holds one mutable address line that can be passed between Android components.
 */
package br.welvora.app.rest.entities.signup

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The var field can be changed after construction.
 */
@Parcelize
data class AisAddress(
    var address1: String
) : Parcelable
