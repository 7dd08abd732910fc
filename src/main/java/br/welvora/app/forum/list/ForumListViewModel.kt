/*
 * Drives a paged forum list that can be searched and filtered by category. refresh, search and
 * filter reset the page counter to 1 and call listForum. listForum fetches one page on the IO
 * dispatcher and publishes items, screen state and the loading flag through LiveData on the main
 * thread. Categories load once at construction and feed the filter label, while one-shot failures
 * reach the view through the error and hideFilterButton events. Every coroutine runs under
 * parentJob, which onCleared cancels.
 */
package br.welvora.app.forum.list

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import br.welvora.app.R
import br.welvora.app.forum.data.ForumRepository
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson
import br.welvora.app.rest.entities.discussion.DiscussionJson

import io.solmetia.core.data.Result
import io.solmetia.core.util.SingleLiveEvent
import io.solmetia.core.widgets.stateview.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForumListViewModel(private val repository: ForumRepository) : ViewModel() {

    private val _forum = MutableLiveData<List<DiscussionJson>>()
    private val _loading = MutableLiveData<Boolean>()
    private val _state = MutableLiveData<State>()
    private val _filteredBy = MutableLiveData<String>()

    // -------------------------------------------------------------------------------
    //  BASE OPERATIONS -------------------------------------------------------------
    // -------------------------------------------------------------------------------
    private val parentJob = Job()
    /**
     * The main dispatcher lets results be set with value instead of postValue, and the shared
     * parentJob lets onCleared stop every coroutine launched here.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)
    var categories = listOf<DiscussionCategoryJson>()
    /**
     * This is the page to request next. It grows only after a non-empty page, so it stays 1 until
     * something has been shown since the last reset.
     */
    private var nextPage = 1
    private var listJob: Job? = null
    var searchFor = ""
    var categoryId: String? = null
        set(value) {
            field = value
            // Keep the filter label in sync with the selected category
            notifyCategory()
        }

    // -------------------------------------------------------------------------------
    //  PUBLIC API ------------------------------------------------------------------
    // -------------------------------------------------------------------------------
    val forum: LiveData<List<DiscussionJson>>
        get() = _forum

    val loading: LiveData<Boolean>
        get() = _loading

    val state: LiveData<State>
        get() = _state

    val filteredBy: LiveData<String>
        get() = _filteredBy

    fun refresh() {
        this.nextPage = 1
        this.searchFor = ""
        this.listForum(nextPage)
    }

    fun getNextPage() {
        listForum(nextPage)
    }

    fun search(searchFor: String) {
        this.nextPage = 1
        this.searchFor = searchFor
        listForum(nextPage)
    }

    fun filter(categoryId: String?) {
        this.categoryId = categoryId
        this.nextPage = 1
        this.listForum(nextPage)
    }

    val hideFilterButton: SingleLiveEvent<Void> by lazy { SingleLiveEvent<Void>() }
    val error: SingleLiveEvent<Int> by lazy { SingleLiveEvent<Int>() }

    init {
        this.refresh()
        this.loadCategories()
        this.notifyCategory()
    }

    /**
     * Returns true when the given id differs from the current one; for example, current "3" and
     * argument null gives true.
     */
    fun needToFilter(categoryId: String?): Boolean {
        return this.categoryId != categoryId
    }

    /**
     * Publishes null when no category is selected or when its id is not yet in categories. During
     * init, categories is still empty because loadCategories has only launched its coroutine.
     */
    private fun notifyCategory() {
        this._filteredBy.value = this.categoryId?.let {
            this.categories.firstOrNull { it.id == this.categoryId }?.name
        }
    }

    /**
     * Cancelling the running job before launching means only the latest query's result is
     * published. Each non-empty page replaces the forum value rather than adding to it. For
     * example, if page 1 returns 20 items, nextPage becomes 2; if page 2 then comes back empty,
     * nothing is published and the state is left as it was.
     */
    private fun listForum(page: Int) {
        this._loading.value = true
        this.listJob?.cancel()
        this.listJob = this.scope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.listForum(
                    page,
                    this@ForumListViewModel.searchFor,
                    this@ForumListViewModel.categoryId
                )
            }
            when (result) {
                is Result.Success -> {
                    if (result.data.isNotEmpty()) {
                        nextPage++
                        this@ForumListViewModel._forum.value = result.data
                        this@ForumListViewModel._state.value = State.NONE
                    } else if (this@ForumListViewModel.isFirstPage()) {
                        // Only an empty first page means the forum has no topic.
                        this@ForumListViewModel._state.value = State.EMPTY
                    }
                }
                else -> when {
                    // A failure on the first page changes the whole screen state. Failures on
                    // later pages keep the shown list and only raise a one-shot message.
                    this@ForumListViewModel.isFirstPage() -> {
                        this@ForumListViewModel._state.value = State.ERROR
                    }
                    else -> {
                        this@ForumListViewModel.error.value = R.string.error_loading_discussions
                    }
                }
            }
            // A cancelled job never reaches this line; the job that replaced it clears the flag
            // when it finishes.
            this@ForumListViewModel._loading.value = false
        }
    }

    private fun loadCategories() {
        this.scope.launch {
            val result = withContext(Dispatchers.IO) { repository.loadCategories() }
            when (result) {
                is Result.Success -> {
                    this@ForumListViewModel.categories = result.data
                }
                else -> {
                    // Without categories the filter has no names to offer, so the view is told to
                    // hide the button as well as show an error.
                    this@ForumListViewModel.hideFilterButton.call()
                    this@ForumListViewModel.error.value = R.string.error_loading_categories
                }
            }
        }
    }

    private fun isFirstPage() = nextPage == 1

    override fun onCleared() {
        super.onCleared()
        // This stops any pending list or category fetch, so no result is published after the model
        // is cleared.
        parentJob.cancel()
    }
}
