/*
 * Retrofit interface that searches shortcuts for one condo by query text, both sent as query
 * parameters, and Factory builds it from SolmeTiaApi.get().
 */
package io.solmetia.core.data.api

import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.omni.ShortcutResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface ShortcutService {

    @GET("/api/v1/shortcuts")
    fun getShortcuts(@Query("condo") condo: String, @Query("query") query: String)
            : Deferred<ShortcutResponse>

    class Factory {
        companion object {
            fun create(): ShortcutService {
                return SolmeTiaApi.get().create(ShortcutService::class.java)
            }
        }
    }
}
