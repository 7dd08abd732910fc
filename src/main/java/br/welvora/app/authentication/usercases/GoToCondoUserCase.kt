/*
 * Passes a condo id to the repository's goToCondo and returns its Result of user data unchanged,
 * suspending until it completes.
 */
package br.welvora.app.authentication.usercases

import br.welvora.app.authentication.AuthenticationRepository

import io.solmetia.core.data.Result
import io.solmetia.core.data.UserDataJson

class GoToCondoUserCase(private val repository: AuthenticationRepository) {

    suspend fun goToCondo(condoId: String): Result<UserDataJson> =
        repository.goToCondo(condoId)
}
