/*
 * Declares the Retrofit endpoints for forum discussions and categories, each returning a Deferred
 * response that callers await inside a coroutine; Factory.create builds the implementation.
 */
package br.welvora.app.forum.data

import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson
import br.welvora.app.rest.entities.discussion.DiscussionPaginationJson
import io.solmetia.core.data.SolmeTiaApi
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ForumService {

    /**
     * Each argument becomes a query parameter of the discussion request, for example
     * page=2&perPage=15&filterBy=all, and a null categoryId is omitted.
     */
    @GET("discussion")
    fun listForum(@Query("page")page: Int,
                  @Query("perPage") perPage: Int,
                  @Query("filterBy") filterBy: String,
                  @Query("sortBy") sortBy: String,
                  @Query("search") search: String,
                  @Query("categoryId") categoryId: String?
                  ): Deferred<Response<DiscussionPaginationJson>>

    /**
     * Takes no parameters and returns the categories as one plain list, without paging.
     */
    @GET("discussion-category")
    fun loadCategories(): Deferred<Response<List<DiscussionCategoryJson>>>


    class Factory{
        companion object {
            fun create():ForumService{
                // Builds the implementation from the Retrofit instance that SolmeTiaApi.get()
                // returns.
                return  SolmeTiaApi.get().create(ForumService::class.java)
            }
        }
    }

}
