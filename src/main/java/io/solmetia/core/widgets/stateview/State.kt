/*
 * Lists the display modes a StateView can switch between, where NONE hides it.
 */
package io.solmetia.core.widgets.stateview

enum class State {
    ERROR,
    EMPTY,
    NONE //default state
}
