/*
 * Loads one page of condos matching a search from the condo service. Anything thrown, cancellation
 * included, becomes a Result.Error.
 */
package br.welvora.app.authentication.selectcondo

import br.welvora.app.rest.api.CondoService

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Result

class SelectCondoRemoteDataSource(private val service: CondoService) {

    suspend fun getCondos(search: String, limit: Int, skip: Int): Result<List<CondoJson>> {
        return try {

            val condos = service.getCondos(search, limit, skip).await()

            Result.Success(condos)

        } catch (e: Throwable) {
            Result.Error(Exception(e))
        }

    }

}
