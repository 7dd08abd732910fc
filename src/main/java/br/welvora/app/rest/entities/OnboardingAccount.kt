package br.welvora.app.rest.entities

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The account found by PossibleAccountsJson. No screen reads its fields.
 */
@Parcelize
class OnboardingAccount : Parcelable
