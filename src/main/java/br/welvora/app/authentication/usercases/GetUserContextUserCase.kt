/*
 * Returns the repository's user-context Result directly, with no transformation or caching, and
 * does not suspend.
 */
package br.welvora.app.authentication.usercases

import br.welvora.app.authentication.AuthenticationRepository

import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext

class GetUserContextUserCase(private val repository: AuthenticationRepository) {

    fun getUserContext(): Result<UserContext> = repository.getUserContext()
}
