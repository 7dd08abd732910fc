/*
 * Contract for screens addressed by class name, which getActivity loads reflectively.
 */
package io.solmetia.core.util

interface AddressableActivity {
    val className : String
}
