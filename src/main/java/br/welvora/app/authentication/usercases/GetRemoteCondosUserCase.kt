/*
 * Passes the search term and the limit and skip values straight to the repository's condo query
 * and suspends until it returns a Result list.
 */
package br.welvora.app.authentication.usercases

import br.welvora.app.authentication.AuthenticationRepository

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Result

class GetRemoteCondosUserCase(private val repository: AuthenticationRepository) {

    suspend fun getCondos(search: String, limit: Int, skip: Int): Result<List<CondoJson>> =
        repository.getCondos(search, limit, skip)
}
