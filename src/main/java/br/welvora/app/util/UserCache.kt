/*
 * Keeps one app-wide list of a condo's residents for autocomplete, fetched from ResidentsService
 * in a coroutine on the main dispatcher. A successful fetch replaces both the list and the condo
 * id it belongs to; a failure is logged and the previous list stays. getInNameOfData returns the
 * current list, which is empty until a fetch finishes.
 */
package br.welvora.app.util

import android.util.Log
import br.welvora.app.rest.api.ResidentsService
import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.UserDataJson
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object UserCache {

    private val parentJob = Job()

    private val coroutineScope = CoroutineScope(Dispatchers.Main + parentJob)

    private var inNameOfAutocomplete: ArrayList<UserDataJson> = arrayListOf()

    private var autocompleteCondoId: String = ""

    @JvmStatic
    fun fetchInNameOfData(condo: CondoJson) {
        val id = condo.id
        // A condo without an id triggers no request.
        if (id != null) {
            val retrofitService = ResidentsService.Factory.create()
            coroutineScope.launch {
                try {
                    // The list and its condo id change together, and only after the call succeeds.
                    inNameOfAutocomplete = ArrayList(retrofitService.getUsersByCondo(id).await())
                    autocompleteCondoId = id
                } catch (t: Throwable) {
                    Log.e(UserCache::class.simpleName, "Unable to cache list of residents for type ahead", t)
                }
            }
        }
    }

    @JvmStatic
    fun getInNameOfData(): ArrayList<UserDataJson>? {
        return inNameOfAutocomplete
    }

}
