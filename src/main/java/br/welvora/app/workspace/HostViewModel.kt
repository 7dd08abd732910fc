/*
 * Turns the pieces of a deep link into one of three events for HostActivity. ShortcutMap builds a
 * resource key and maps it to an action, and the action's runtime type picks the event.
 */
package br.welvora.app.workspace

import android.arch.lifecycle.ViewModel
import android.content.Intent
import android.support.v4.app.Fragment

import io.solmetia.core.util.SingleLiveEvent

class HostViewModel : ViewModel() {

  val showFragment by lazy { SingleLiveEvent<Fragment>() }
  val startActivity by lazy { SingleLiveEvent<Intent>() }
  val error by lazy { SingleLiveEvent<Void>() }

  fun loadScreen(segments: List<String>, fragment: String?, query: String?) {
    // A null action, from an unlisted or unsupported key, raises error.
    when (val action = ShortcutMap.getAction(ShortcutMap.toResource(segments, fragment), query)) {
      is Fragment -> showFragment.setValue(action)
      is Intent -> startActivity.setValue(action)
      else -> error.call()
    }
  }
}
