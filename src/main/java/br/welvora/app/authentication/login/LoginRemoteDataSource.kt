/*
 * Wraps a remote login service so each call's awaited response becomes Result.Success, and any
 * throwable becomes Result.Error holding a LoginException. Login and relogin retry once with a
 * service from LoginService.Factory.create(true) when a response fails in specific ways. That
 * service is stored in the loginService field, so later calls, including goToCondo, keep using it.
 */
package br.welvora.app.authentication.login

import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.LoginErrorType
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.api.LoginService

class LoginRemoteDataSource(private var loginService: LoginService) {

    suspend fun login(userDataJson: UserDataJson, swapUrl: Boolean = false): Result<LoginDataJson> {
        return try {
            if (swapUrl) {
                // Assigning the field rather than a local keeps the swapped service for every
                // later call on this instance.
                loginService = LoginService.Factory.create(true)
            }
            val loginDataJson = loginService.login(userDataJson).await()
            // On the retry swapUrl is true, so this holds and recursion stops after one retry. A
            // failed first response with USER_NOT_FOUND or INTEGRATION retries; other error types
            // return as Success.
            if (loginDataJson.success || swapUrl ||
                loginDataJson.errorType != LoginErrorType.USER_NOT_FOUND &&
                loginDataJson.errorType != LoginErrorType.INTEGRATION
            ) {
                Result.Success(loginDataJson)
            } else {
                // Retry once against the alternate service URL
                login(userDataJson, true)
            }
        } catch (e: Throwable) {
            // The message falls back to toString when localizedMessage is null.
            Result.Error(LoginException(e.localizedMessage ?: e.toString()))
        }
    }

    suspend fun relogin(
        userDataJson: UserDataJson,
        swapUrl: Boolean = false
    ): Result<LoginDataJson> {
        return try {
            if (swapUrl) {
                loginService = LoginService.Factory.create(true)
            }
            val loginDataJson = loginService.relogin(userDataJson).await()
            // Only a failed first response with errorType UNKNOWN retries here.
            if (loginDataJson.success || loginDataJson.errorType != LoginErrorType.UNKNOWN || swapUrl) {
                Result.Success(loginDataJson)
            } else {
                // Retry once against the alternate service URL
                relogin(userDataJson, true)
            }
        } catch (e: Throwable) {
            Result.Error(LoginException(e.localizedMessage ?: e.toString()))
        }
    }

    suspend fun goToCondo(condoId: String): Result<UserDataJson> {
        return try {
            val userDataJson = loginService.goToCondo(condoId).await()
            Result.Success(userDataJson)
        } catch (e: Throwable) {
            Result.Error(LoginException(e.localizedMessage ?: e.toString()))
        }
    }

    class LoginException(message: String) : Exception(message)
}
