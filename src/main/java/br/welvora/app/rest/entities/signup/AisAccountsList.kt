/*
 * Parcelable list of AisAccountMatch results; empty is its own field and is not derived from
 * accounts.
 */
package br.welvora.app.rest.entities.signup

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AisAccountsList(
        val accounts: List<AisAccountMatch>,
        val empty: Boolean) : Parcelable
