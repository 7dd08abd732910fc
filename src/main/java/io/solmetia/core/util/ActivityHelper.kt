/*
 * Turns an AddressableActivity into an instance by loading its class name through reflection and
 * calling the no-argument constructor.
 */
@file:JvmName("ActivityHelper")

package io.solmetia.core.util

import android.support.v7.app.AppCompatActivity

private const val PACKAGE_NAME = "io.solmetia"

fun getActivity(addressableActivity: AddressableActivity): AppCompatActivity {
    val className = addressableActivity.className
    val clazz = Class.forName(className)
    return clazz.newInstance() as AppCompatActivity
}
