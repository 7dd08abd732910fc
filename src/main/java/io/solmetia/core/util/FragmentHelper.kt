/*
 * Loads an AddressableFragment's class by name and builds it with its no-argument constructor; a
 * missing class or a non-Fragment type throws.
 */
@file:JvmName("FragmentHelper")

package io.solmetia.core.util

import android.support.v4.app.Fragment

private const val PACKAGE_NAME = "io.solmetia"

fun getFragment(addressableFragment: AddressableFragment): Fragment {
    val className = addressableFragment.className
    val clazz = Class.forName(className)
    return clazz.newInstance() as Fragment
}
