/*
 * Single entry point for authentication data. Each method forwards to exactly one data source and
 * returns that source's Result unchanged, with no caching or merging. The suspend methods use
 * remote sources, and getUserContext and getLocalCondos call local sources synchronously.
 */
package br.welvora.app.authentication

import br.welvora.app.authentication.login.LoginRemoteDataSource
import br.welvora.app.authentication.selectcondo.SelectCondoLocalDataSource
import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource
import br.welvora.app.authentication.splash.LoginLocalDataSource

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.financial.FinancialPermissions
import io.solmetia.core.data.financial.FinancialRemoteDataSource

import javax.inject.Inject

class AuthenticationRepository @Inject constructor(
    private val financialRemoteDataSource: FinancialRemoteDataSource,
    private val loginRemoteDataSource: LoginRemoteDataSource,
    private val splashLocalDataSource: LoginLocalDataSource,
    private val selectCondoRemoteDataSource: SelectCondoRemoteDataSource,
    private val selectCondoLocalDataSource: SelectCondoLocalDataSource
) {

    suspend fun login(userDataJson: UserDataJson): Result<LoginDataJson> {
        return loginRemoteDataSource.login(userDataJson)
    }

    /**
     * Shares loginRemoteDataSource with login and goToCondo, so all three session calls depend on
     * that one source.
     */
    suspend fun relogin(userDataJson: UserDataJson): Result<LoginDataJson> {
        return loginRemoteDataSource.relogin(userDataJson)
    }

    suspend fun goToCondo(condoId: String): Result<UserDataJson> {
        return loginRemoteDataSource.goToCondo(condoId)
    }

    /**
     * search, limit and skip pass through untouched, so any paging arithmetic is left to the
     * caller.
     */
    suspend fun getCondos(search: String, limit: Int, skip: Int): Result<List<CondoJson>> {
        return selectCondoRemoteDataSource.getCondos(search, limit, skip)
    }

    suspend fun fetchFinancialPermissions(): Result<FinancialPermissions> {
        return financialRemoteDataSource.fetchFinancialPermissions()
    }

    /**
     * Reads from the LoginLocalDataSource injected as splashLocalDataSource, so it needs no
     * network.
     */
    fun getUserContext(): Result<UserContext> {
        return splashLocalDataSource.getUserContext()
    }

    fun getLocalCondos(): Result<List<CondoJson>> {
        return selectCondoLocalDataSource.getCondos()
    }
}
