/*
 * Passes resident fetches straight to the remote data source without caching or changing the
 * result.
 */
package br.welvora.app.widget.residentselector

import io.solmetia.core.data.UserDataJson

class ResidentSelectorRepository(private val remoteDataSource: ResidentSelectorRemoteDataSource) {
    suspend fun fetchResidents(condoId: String): List<UserDataJson> {
        return remoteDataSource.fetchResidents(condoId)
    }
}
