/*
 * Passes shortcut lookups straight to the remote data source and returns its Result unchanged,
 * with no caching or transformation.
 */
package io.solmetia.core.data.omni

import io.solmetia.core.data.Result

class ShortcutsRepository
internal constructor(private val shortcutsRemoteDataSource: ShortcutsRemoteDataSource
) {

    suspend fun getShortcuts(condo: String, query: String): Result<ShortcutResponse> {
        return shortcutsRemoteDataSource.getShortcuts(condo, query)
    }

}
