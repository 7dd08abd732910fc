/*
 * Fetches a condo's residents from ResidentsService, suspending on await until the call returns
 * the list.
 */
package br.welvora.app.widget.residentselector

import br.welvora.app.rest.api.ResidentsService

import io.solmetia.core.data.UserDataJson

class ResidentSelectorRemoteDataSource(private val residentsService: ResidentsService) {
    suspend fun fetchResidents(condoId: String): List<UserDataJson> {
        return residentsService.getUsersByCondo(condoId).await()
    }
}
