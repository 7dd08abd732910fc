/*
 * Opens a URL in a Custom Tab with a grey toolbar and the page title shown, after parsing the
 * string with Uri.parse.
 */
@file:JvmName("WebUtilsKt")

package io.solmetia.core.util

import android.content.Context
import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.ContextCompat
import io.solmetia.core.R

fun openCustomTabs(context: Context, url: String) {
    val builder = CustomTabsIntent.Builder()
    builder.setToolbarColor(ContextCompat.getColor(context, R.color.solmetia_grey_100))
    builder.setShowTitle(true)
    val customTabsIntent = builder.build()
    customTabsIntent.launchUrl(context, Uri.parse(url))
}
