/*
 * Reads the condos available to the user from the user context stored in preferences and wraps
 * them in a Result.
 */
package br.welvora.app.authentication.selectcondo

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext
import io.solmetia.core.util.preferences.ComplexPreferences

class SelectCondoLocalDataSource(private val prefs: ComplexPreferences) {

    fun getCondos(): Result<List<CondoJson>> {
        return try {
            val userContext = prefs.getObject("USER_CONTEXT", UserContext::class.java)
            val condos = userContext?.availableCondos
            // A missing context or condo list ends as a SelectCondoNullException error, and so
            // does any thrown error, which is kept as the cause.
            if (condos != null) {
                Result.Success(condos.toList())
            } else {
                Result.Error(SelectCondoNullException())
            }
        } catch (e: Throwable) {
            Result.Error(SelectCondoNullException(e))
        }
    }

    class SelectCondoNullException(val e: Throwable? = null) : Exception(e)
}
