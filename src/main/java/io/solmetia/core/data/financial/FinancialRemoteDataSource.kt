/*
 * Loads financial permissions through the service and returns the outcome as a Result instead of
 * throwing.
 */
package io.solmetia.core.data.financial

import io.solmetia.core.data.Result
import io.solmetia.core.data.api.FinancialService

class FinancialRemoteDataSource(
    private val financialService: FinancialService
) {
    suspend fun fetchFinancialPermissions(): Result<FinancialPermissions> =
        try {
            Result.Success(
                data = financialService.fetchFinancialPermissions().await()
            )
        } catch (throwable: Throwable) {
            // Any failure, including one raised by await, becomes an Error that keeps only the
            // message text.
            Result.Error(
                exception = Exception(throwable.localizedMessage)
            )
        }
}
