/*
 * Contract for fragments addressed by class name, which getFragment loads reflectively.
 */
package io.solmetia.core.util

interface AddressableFragment {
    val className : String
}
