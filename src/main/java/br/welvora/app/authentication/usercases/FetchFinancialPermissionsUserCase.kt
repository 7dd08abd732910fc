/*
 * Suspends while the authentication repository fetches financial permissions and returns its
 * Result without mapping or caching.
 */
package br.welvora.app.authentication.usercases

import br.welvora.app.authentication.AuthenticationRepository

import io.solmetia.core.data.Result
import io.solmetia.core.data.financial.FinancialPermissions

class FetchFinancialPermissionsUserCase(private val repository: AuthenticationRepository) {

    suspend fun fetchFinancialPermissions(): Result<FinancialPermissions> =
        repository.fetchFinancialPermissions()
}
