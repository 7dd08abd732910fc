/*
 * Turns a shortcut Action into an ACTION_VIEW intent aimed at HostActivity. For NAVIGATE, the
 * value is appended to a fixed base URL. For EXTERNAL_NAVIGATE, the value is used as the whole
 * URL. Any other type is logged and ignored, and a null action only logs an error.
 */
package br.welvora.app.workspace.toolbar.searchresult.viewholders

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import br.welvora.app.workspace.HostActivity

import io.solmetia.core.data.omni.Action
import io.solmetia.core.data.omni.ShortcutActionEnum

fun Context.dispatch(action: Action?) {
    action?.let { theAction ->
        val url = when (theAction.type) {
            // The value is joined directly to the base, so a value such as "/a/b" must bring its
            // own leading slash.
            ShortcutActionEnum.NAVIGATE -> "https://app.condo-portal.example" + theAction.value
            ShortcutActionEnum.EXTERNAL_NAVIGATE -> theAction.value
            else -> {
                Log.i("Dispatcher", "${ShortcutActionEnum.GUIDE} action type is not supported")
                // Returns Unit from let, which is non-null, so the elvis error log below does not
                // also fire for unsupported types.
                return@let
            }
        }
        startActivity(Intent(Intent.ACTION_VIEW).run {
            data = Uri.parse(url)
            // An explicit class sends the URL to HostActivity instead of letting the system choose
            // a handler.
            setClass(this@dispatch, HostActivity::class.java)
        })
    } ?: Log.e("Dispatcher", "No action available for this shortcut")
}
