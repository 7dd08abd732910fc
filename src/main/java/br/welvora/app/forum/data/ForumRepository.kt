/*
 * Adapts the remote data source for its callers: listings are reduced from the paginated wrapper
 * to its list of discussions, while categories pass through unchanged.
 */
package br.welvora.app.forum.data

import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson
import br.welvora.app.rest.entities.discussion.DiscussionJson
import io.solmetia.core.data.Result

class ForumRepository(private val dataSource: ForumRemoteDataSource) {

    suspend fun listForum(page: Int,
                          searchFor: String,
                          categoryId: String?): Result<List<DiscussionJson>> {

        val result =  dataSource.listForum(page,
                searchFor,
                categoryId)

        // On success only the models list of the page is kept; any other result is cast to
        // Result.Error and returned as it is.
        return if (result is Result.Success){
            Result.Success(result.data.models)
        } else {
            result as Result.Error
        }

    }

    suspend fun loadCategories(): Result<List<DiscussionCategoryJson>> {

        return dataSource.loadCategories()

    }

}
