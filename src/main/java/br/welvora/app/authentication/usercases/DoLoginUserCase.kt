/*
 * Passes login data to the authentication repository's login and returns its Result unchanged,
 * suspending until the repository finishes.
 */
package br.welvora.app.authentication.usercases

import br.welvora.app.authentication.AuthenticationRepository

import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserDataJson

class DoLoginUserCase(private val repository: AuthenticationRepository) {

    suspend fun login(userDataJson: UserDataJson): Result<LoginDataJson> =
        repository.login(userDataJson)
}
