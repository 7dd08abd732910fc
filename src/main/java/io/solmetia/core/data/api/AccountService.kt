/*
 * Retrofit interface for account lists, each call returning a Deferred the caller awaits; Factory
 * builds it from the shared SolmeTiaApi instance.
 */
package io.solmetia.core.data.api

import io.solmetia.core.data.Page
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.accounts.AccountInfo
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AccountService {

    @GET("/api/v1/accounts")
    fun listAccounts(): Deferred<Page<AccountInfo>>

    /**
     * userId fills the path segment while condoId is sent as a query parameter.
     */
    @GET("/api/v1/users/{userId}/accounts")
    fun listAccountsByUser(@Path("userId") userId: String, @Query("condoId") condoId: String): Deferred<Page<AccountInfo>>

    class Factory {
        companion object {
            fun create(): AccountService{
                return SolmeTiaApi.get().create(AccountService::class.java)
            }
        }
    }
}
