package io.solmetia.core.util

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 * <p>
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue() or call().
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by setValue and cleared on the first delivery, so each value reaches at most one
     * observer.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {

        // With several observers, the first one to run clears pending and the rest skip the value.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Only forward a change to the observer while a value is pending
        super.observe(owner, Observer<T> { data ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(data)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        // Set before super.setValue, which notifies active observers synchronously.
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Emits a null value, for cases where T is Void.
     */
    @MainThread
    fun call() {
        // Goes through the overridden setValue, so pending is set here too.
        value = null
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
