/*
 * Pairs an onboarding account with a multiple-accounts flag; @Parcelize generates its Parcel code.
 */
package br.welvora.app.rest.entities

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PossibleAccountsJson(var multipleAccounts: Boolean, var account: OnboardingAccount) : Parcelable
