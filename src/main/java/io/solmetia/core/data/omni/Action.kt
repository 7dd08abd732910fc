/*
 * Parcelable pairing of a shortcut action kind with its string value.
 */
package io.solmetia.core.data.omni

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Action(var type: ShortcutActionEnum,
                  var value: String) : Parcelable
