/*
 * Parcelable shortcut entry carrying display text, search terms, feature and permission, icon URL,
 * language, a default-option flag and its list of actions.
 */
package io.solmetia.core.data.omni

import android.os.Parcelable

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Shortcut(var id: String,
                    var title: String,
                    var description: String,
                    var terms: String,
                    var feature: Feature,
                    var permission: Permission,
                    var iconUrl: String,
                    var lang: String,
                    var defaultOption: Boolean,
                    var actions: List<Action>) : Parcelable
