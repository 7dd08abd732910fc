/*
 * Enumerates assignment states, each pairing a string resource for its label, one for its category
 * heading, and a drawable resource for its icon.
 */
package br.welvora.app.assignments

import br.welvora.app.R

enum class AssignmentStatus(val title: Int, var categoryTitle: Int, val icon: Int) {
    ALL(R.string.all, R.string.all, R.drawable.ic_menu_announcements),
    /**
     * Icon 0 is no drawable id, so when the adapter passes it to setImageResource no image is
     * shown.
     */
    PENDING(R.string.assignment_pending, R.string.cat_pending, 0),
    FUTURE(R.string.assignment_future, R.string.cat_future, R.drawable.ic_assignment_future),
    CURRENT(R.string.assignment_in_progress, R.string.cat_current, R.drawable.ic_assignment_in_progress),
    LATE(R.string.assignment_late, R.string.cat_late, R.drawable.ic_assignment_late),
    DONE(R.string.assignment_complete, R.string.cat_done, R.drawable.ic_assignment_complete)
}
