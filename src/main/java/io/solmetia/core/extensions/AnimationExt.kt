/*
 * View extensions that spin a view half a turn at constant speed, relative to its current
 * rotation.
 */
package io.solmetia.core.extensions

import android.view.View
import android.view.animation.LinearInterpolator

fun View.rotate180(duration: Long) {
	// Negative degrees turn counterclockwise; reverseRotate180 applies +180 to undo it.
	this.animate().rotationBy(-180f).setDuration(duration).setInterpolator(LinearInterpolator()).start()
}

fun View.reverseRotate180(duration: Long) {
	this.animate().rotationBy(180f).setDuration(duration).setInterpolator(LinearInterpolator()).start()
}
