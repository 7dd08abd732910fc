/*
 * Fetches forum pages and discussion categories from ForumService, awaiting each deferred response
 * inside simpleApiCall together with an error message, which yields the Result handed back to the
 * caller.
 */
package br.welvora.app.forum.data

import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson
import br.welvora.app.rest.entities.discussion.DiscussionPaginationJson
import io.solmetia.core.data.Result
import io.solmetia.core.util.http.simpleApiCall

class ForumRemoteDataSource(private val service: ForumService) {

    companion object {
        /**
         * Every listing request sends these fixed paging, filter and sort values; callers choose
         * only the page, the search text and the category.
         */
        const val PER_PAGE: Int = 15
        const val FILTER_BY = "all"
        const val SORT_BY = "-updateDate"
    }

    suspend fun listForum(page: Int,
                          searchFor: String,
                          categoryId: String?): Result<DiscussionPaginationJson> {
        // Retrofit leaves a null categoryId out of the query string, so the listing is then not
        // narrowed to any category.
        return simpleApiCall({
            service.listForum(page,
                    PER_PAGE,
                    FILTER_BY,
                    SORT_BY,
                    searchFor,
                    categoryId)
                    .await()
        }, "Error getting forum from Service")

    }

    suspend fun loadCategories(): Result<List<DiscussionCategoryJson>> {
        return simpleApiCall({ service.loadCategories().await() }, "Error getting categories from service")
    }

}
