/*
 * Declares the package-delivery calls against SolmeTiaApi's Retrofit: batch save, edit, paged
 * listing, fetch by id, delete and a multipart signature upload.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.PackageDeliveryJson
import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface PackageDeliveryService {

    /**
     * Saves the whole list in one POST and returns the list the server sends back.
     */
    @POST("package-delivery")
    fun savePackages(@Body packageDeliveryList: List<PackageDeliveryJson>): Observable<List<PackageDeliveryJson>>

    @PUT("package-delivery/{packageId}")
    fun editPackage(@Path("packageId") packageId: String,
                    @Body packageDelivery: PackageDeliveryJson): Observable<PackageDeliveryJson>

    /**
     * page and perPage are always sent, while sortBy, filterBy and searchFor are left out when
     * null. For example, page=2 and perPage=20 with the rest null requests
     * package-delivery?page=2&perPage=20.
     */
    @GET("package-delivery")
    fun getPackages(@Query("page") page: Int, @Query("perPage") perPage: Int,
                    @Query("sortBy") sortBy: String?, @Query("filterBy") filterBy: String?, @Query("searchFor") searchFor: String?): Observable<List<PackageDeliveryJson>>

    @GET("package-delivery/{id}")
    fun getPackage(@Path("id") id: String): Observable<PackageDeliveryJson>

    @DELETE("package-delivery/{id}")
    fun deletePackage(@Path("id") id: String): Observable<Boolean>

    /**
     * The part is sent exactly as given, so it must carry its own form name and file name; the
     * reply body comes back raw.
     */
    @Multipart
    @POST("package-delivery/uploadSignature")
    fun uploadSignature(@Part file: MultipartBody.Part) : Observable<ResponseBody>

    class Factory {
        companion object {
            fun create(): PackageDeliveryService {
                return SolmeTiaApi.get().create(PackageDeliveryService::class.java)
            }
        }
    }

}
