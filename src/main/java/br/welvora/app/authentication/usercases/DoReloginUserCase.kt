/*
 * Passes the user data to the repository's relogin and returns its Result of login data unchanged;
 * it must be called from a coroutine.
 */
package br.welvora.app.authentication.usercases

import br.welvora.app.authentication.AuthenticationRepository

import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserDataJson

class DoReloginUserCase(private val repository: AuthenticationRepository) {

    suspend fun doRelogin(userDataJson: UserDataJson): Result<LoginDataJson> =
        repository.relogin(userDataJson)
}
