/*
 * Declares the poll calls through SolmeTiaApi's Retrofit: open and closed lists, create, edit,
 * close, vote and delete. Apart from the lists, every call returns a PollJson except delete, which
 * returns a Boolean.
 */
package br.welvora.app.rest.api

import io.reactivex.Observable
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollVoteJson
import io.solmetia.core.data.poll.ToSavePollJson
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface PollService {

    @GET("poll/open")
    fun getOpenedPolls() : Observable<List<PollJson>>

    @GET("poll/closed")
    fun getClosedPolls() : Observable<List<PollJson>>

    /**
     * A new poll goes up as ToSavePollJson, while the reply is a full PollJson.
     */
    @POST("poll")
    fun create(@Body poll : ToSavePollJson) : Observable<PollJson>

    @PUT("poll/{pollId}")
    fun edit(@Path("pollId") pollId: String, @Body poll : PollJson) : Observable<PollJson>

    /**
     * close and vote identify the poll only inside the body, whereas edit and remove put the poll
     * id in the path.
     */
    @POST("poll/close")
    fun close(@Body poll : PollJson) : Observable<PollJson>

    @POST("poll/vote")
    fun vote(@Body pollVote : PollVoteJson) : Observable<PollJson>

    @DELETE("poll/{pollId}")
    fun remove(@Path("pollId") pollId : String) : Observable<Boolean>

    class Factory {
        companion object {
            fun create() : PollService {
                return SolmeTiaApi.get().create(PollService::class.java)
            }
        }
    }

}
