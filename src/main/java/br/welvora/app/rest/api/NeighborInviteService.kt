/*
 * Declares the neighbor-invite calls, all sent through whatever Retrofit SolmeTiaApi.get() returns
 * when Factory.create() runs. Paths under public/ cover fetching and accepting a single invite;
 * the others list, create, resend, approve or decline invites.
 */
package br.welvora.app.rest.api

import br.welvora.app.rest.entities.NeighborInviteJson
import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface NeighborInviteService {

    @GET("public/invite-neighbors/{id}")
    fun getInviteById(@Path("id") inviteId: String) : Observable<NeighborInviteJson>

    @GET("invite-neighbors")
    fun list() : Observable<List<NeighborInviteJson>>

    @POST("invite-neighbors")
    fun create(@Body invite: NeighborInviteJson) : Observable<NeighborInviteJson>

    @PUT("invite-neighbors/admin-approve/{inviteId}")
    fun approve(@Path("inviteId") inviteId: String?) : Observable<NeighborInviteJson>

    @PUT("invite-neighbors/admin-decline/{inviteId}")
    fun decline(@Path("inviteId") inviteId: String?, @Body neighborInviteJson: NeighborInviteJson) : Observable<NeighborInviteJson>

    @PUT("invite-neighbors/send-again/{inviteId}")
    fun sendAgain(@Path("inviteId") inviteId: String) : Observable<NeighborInviteJson>

    @PUT("public/invite-neighbors/invite-accept/{inviteId}")
    fun acceptInvite(@Path("inviteId") inviteId: String?, @Body invite: NeighborInviteJson?) : Observable<NeighborInviteJson>

    class Factory {
        companion object {
            fun create() : NeighborInviteService {
                return SolmeTiaApi.get().create(NeighborInviteService::class.java)
            }
        }
    }

}
