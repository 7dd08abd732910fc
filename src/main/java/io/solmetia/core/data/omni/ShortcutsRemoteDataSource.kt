/*
 * Fetches shortcuts for a condo and query from the shortcut service, and wraps either the awaited
 * response or any thrown exception in a Result.
 */
package io.solmetia.core.data.omni

import io.solmetia.core.data.Result
import io.solmetia.core.data.api.ShortcutService

class ShortcutsRemoteDataSource
internal constructor(private val shortcutService: ShortcutService
) {

    suspend fun getShortcuts(condo: String,
                             query: String): Result<ShortcutResponse> {
        // Both the service call and the await are inside the try, so a failure at either step
        // comes back as Result.Error instead of being thrown.
        return try {
            val response = shortcutService.getShortcuts(condo, query)
            Result.Success(response.await())
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

}
