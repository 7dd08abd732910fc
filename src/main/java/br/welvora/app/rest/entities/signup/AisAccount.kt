/*
 * Signup record pairing an entity UUID and a unit UUID with their AisPerson owners, parceled by
 * code that @Parcelize generates.
 */
package br.welvora.app.rest.entities.signup

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AisAccount(
        val entityUuid: String,
        val unitUuid: String,
        val owners: List<AisPerson>) : Parcelable
