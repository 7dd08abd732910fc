/*
 * Builds ForumListViewModel with the given repository for ViewModelProvider and rejects any other
 * class. inject wires the remote service, data source and repository chain, then asks the provider
 * for the fragment's model.
 */
package br.welvora.app.forum.list

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment

import br.welvora.app.forum.data.ForumRemoteDataSource
import br.welvora.app.forum.data.ForumRepository
import br.welvora.app.forum.data.ForumService

class ForumListViewModelFactory(
    val repository: ForumRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        if (modelClass == ForumListViewModel::class.java) ForumListViewModel(repository) as T
        else throw IllegalArgumentException("Unknown ViewModel class")

    companion object {
        // A new factory and repository are built on every call, but the provider only uses them
        // when the fragment has no ForumListViewModel yet.
        fun inject(fragment: Fragment): ForumListViewModel = with(ViewModelProviders
            .of(
                fragment,
                ForumListViewModelFactory(ForumRepository(ForumRemoteDataSource(ForumService.Factory.create())))
            )) {
            get(ForumListViewModel::class.java)
        }
    }
}
