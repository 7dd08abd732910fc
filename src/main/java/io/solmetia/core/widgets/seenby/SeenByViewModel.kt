package io.solmetia.core.widgets.seenby

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import io.solmetia.core.data.Result
import io.solmetia.core.data.viewers.Viewer
import io.solmetia.core.data.viewers.ViewersRepository
import io.solmetia.core.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeenByViewModel(private val repository: ViewersRepository) : ViewModel() {

    private val _viewers = MutableLiveData<List<Viewer>>()
    val viewers: LiveData<List<Viewer>>
        get() = _viewers

    // The whole list as last loaded, which every filter starts from.
    private var allViewers: List<Viewer>? = null

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    val error: SingleLiveEvent<Void> by lazy { SingleLiveEvent<Void>() }

    private val parentJob = Job()
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    /**
     * Loading stays true until a result arrives and is reset on success and failure alike. Any
     * non-success Result fires the error event.
     */
    fun getViewers(contentId: String, size: Int) {
        _loading.value = true

        scope.launch {
            // The repository runs on IO; results are applied back on Main, the scope's dispatcher.
            val viewers = withContext(Dispatchers.IO) {
                repository.listViewers("announcements", contentId, 0, size)
            }

            if (viewers is Result.Success) {
                allViewers = viewers.data
                _viewers.value = viewers.data
            } else {
                error.call()
            }
            _loading.value = false
        }
    }

    /**
     * Case-insensitive match on the user text or any property description. Entries without a user
     * never match. Filters the whole list, so a shorter query finds again what a longer one left
     * out.
     */
    fun filter(query: String) {
        _viewers.value = allViewers?.filter {
            it.user?.let {
                it.toString().toLowerCase().contains(query.toLowerCase()) || it.properties.any {
                    it.fineDescription.toLowerCase().contains(query.toLowerCase())
                }
            } == true
        }
    }
}
