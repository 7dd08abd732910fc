/*
 * Retrofit interface fetching the user's financial permissions, with the scope query defaulting to
 * SCOPE.
 */
package io.solmetia.core.data.api

import io.solmetia.core.data.financial.FinancialPermissions
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface FinancialService {

    /**
     * No leading slash, so the path is resolved relative to the base URL's own path.
     */
    @GET("community/user/access")
    fun fetchFinancialPermissions(@Query("scope") scope: String = SCOPE): Deferred<FinancialPermissions>

    companion object {
        const val SCOPE = "APP"
    }
}
