/*
 * Chooses the REST roots in RestConfiguration from one private preference and writes the current
 * region back to it. setRestUrl treats a stored value starting with "http" as a custom backend and
 * anything else as a region name. saveCurrentUrl records BR or US by comparing RestUrl to the BR
 * root, and leaves the preference alone while a custom base is set.
 */
package io.solmetia.core.util

import android.content.Context
import io.solmetia.core.rest.RestConfiguration

object NetworkPreferences {

    private const val URL = "url"

    private enum class Url {
        BR, US;

        companion object {
            fun fromString(url: String?): Url? {
                // Compares names case-insensitively, so "us" yields US; null or unmatched input
                // yields null.
                return Url.values().firstOrNull { it.name.toLowerCase() == url?.toLowerCase() }
            }
        }
    }

    fun setRestUrl(context: Context) {
        val urlStr = context.getSharedPreferences(URL, Context.MODE_PRIVATE)
                .getString(URL, Url.BR.name)
        val url = Url.fromString(urlStr)
        // A URL instead of a region points every root at that backend.
        RestConfiguration.base = urlStr?.takeIf { it.startsWith("http") }
        RestConfiguration.base?.let {
            RestConfiguration.RestUrl = "$it/rest"
            RestConfiguration.v1 = "$it/api/v1"
            return
        }
        // Anything other than US, including null or unmatched names, falls back to BR.
        if (url == Url.US) {
            RestConfiguration.RestUrl = "https://api.sample-us.example/rest"
            RestConfiguration.v1 = "https://api.sample-us.example/api/v1"
        } else {
            RestConfiguration.RestUrl = "https://api.sample-br.example/rest"
            RestConfiguration.v1 = "https://api.sample-br.example/api/v1"
        }
    }

    fun saveCurrentUrl(context: Context){
        val preferences = context.getSharedPreferences(URL, Context.MODE_PRIVATE)
        if (RestConfiguration.base != null) return
        val url = if("https://api.sample-br.example/rest" == RestConfiguration.RestUrl){
            Url.BR.name
        }else{
            Url.US.name
        }
        preferences.edit().putString(URL, url).apply()
    }
}
