/*
 * Returns the repository's getLocalCondos Result as is; unlike the search variant, this is a plain
 * function, not a suspend function.
 */
package br.welvora.app.authentication.usercases

import br.welvora.app.authentication.AuthenticationRepository

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Result

class GetLocalCondosUserCase(private val repository: AuthenticationRepository) {

    fun getLocalCondos(): Result<List<CondoJson>> =
        repository.getLocalCondos()
}
