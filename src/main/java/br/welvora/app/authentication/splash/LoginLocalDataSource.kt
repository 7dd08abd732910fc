/*
 * Reads the stored UserContext from complex preferences and wraps it in a Result, which succeeds
 * only when a logon token is present.
 */
package br.welvora.app.authentication.splash

import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext
import io.solmetia.core.util.preferences.ComplexPreferences

class LoginLocalDataSource(
    private val prefs: ComplexPreferences
) {
    fun getUserContext(): Result<UserContext> {
        return try {
            val userContext = prefs.getObject<UserContext>(
                "USER_CONTEXT",
                UserContext::class.java
            )
            // A missing context, missing preferences or missing token gives SplashNullException.
            userContext?.preferences?.logonToken?.let {
                Result.Success(userContext)
            } ?: Result.Error(SplashNullException())
        } catch (t: Throwable) {
            // Any failure while reading or parsing becomes SplashParseException, which carries the
            // throwable's localized message.
            Result.Error(SplashParseException(t.localizedMessage))
        }
    }

    class SplashNullException : Exception()

    class SplashParseException(message: String? = null) : Exception(message)
}
