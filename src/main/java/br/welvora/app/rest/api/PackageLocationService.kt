/*
 * Fetches the list of package locations with one GET through SolmeTiaApi's Retrofit; each
 * Factory.create() call builds a new proxy from it.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.PackageLocationJson
import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import retrofit2.http.GET

interface PackageLocationService {

    @GET("package-delivery/location")
    fun getLocations() : Observable<List<PackageLocationJson>>

    class Factory {
        companion object {
            fun create(): PackageLocationService {
                return SolmeTiaApi.get().create(PackageLocationService::class.java)
            }
        }
    }

}
