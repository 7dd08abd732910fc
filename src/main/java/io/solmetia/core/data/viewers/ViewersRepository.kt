/*
 * Forwards listing, view recording and counting to ViewersRemoteDataSource unchanged and adds no
 * logic, so each call returns that source's Result as is.
 */
package io.solmetia.core.data.viewers

class ViewersRepository(private val dataSource: ViewersRemoteDataSource) {

    /**
     * perPage has no default here, unlike in the data source, so callers must always pass a page
     * size.
     */
    suspend fun listViewers(
        contentType: String,
        contentId: String,
        page: Int,
        perPage: Int
    ) = dataSource.listViewers(contentType, contentId, page, perPage)

    suspend fun view(condoId: String, contentId: String, contentType: String) =
        dataSource.view(condoId, contentId, contentType)

    suspend fun getViewersCount(
        contentType: String,
        contentId: String
    ) = dataSource.getViewersCount(contentType, contentId)

}
