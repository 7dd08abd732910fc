/*
 * Declares one Retrofit call that searches user groups by text, sends returnCount as a query flag
 * and emits the matches as a list of UserGroupJson.
 */
package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.UserGroupJson

import retrofit2.http.GET
import retrofit2.http.Query

interface GroupService {
    @GET("user-groups")
    fun getGroups(@Query("search") search: String,
                      @Query("returnCount") returnCount: Boolean): Observable<List<UserGroupJson>>

    class Factory {
        companion object {
            fun create(): GroupService =
                    SolmeTiaApi.get().create(GroupService::class.java)

        }
    }
}
