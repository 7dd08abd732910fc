/*
 * Returns null instead of throwing when a string resource id can't be resolved.
 */
package io.solmetia.core.extensions

import android.support.v7.app.AppCompatActivity

fun AppCompatActivity.getStringFromResourceId(id: Int): String? {
    try {
        return this.resources.getString(id)
    } catch (e: Throwable) {
        return null
    }
}
