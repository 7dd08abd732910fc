package io.solmetia.core.extensions

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view, which support-fragment 28 has no requireView() for. Throws before
 * onCreateView has returned a view and after the view is destroyed.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
