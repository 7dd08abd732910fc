/*
 * Signup match of an AisAccount with its AisAddress, community UUID and aisName. It carries the
 * error text beside a separate hasError flag, parceled by @Parcelize.
 */
package br.welvora.app.rest.entities.signup

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AisAccountMatch(
        val account: AisAccount,
        val address: AisAddress,
        val communityUuid: String,
        val aisName: String,
        val errors: String,
        val hasError: Boolean) : Parcelable
