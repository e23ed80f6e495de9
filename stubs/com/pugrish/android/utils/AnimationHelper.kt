// Stand-in for the com.pugrish.android utils (not served here): only the members this app calls; own code.
package com.pugrish.android.utils

import android.view.View

object AnimationHelper {
    enum class FlipDirection { LEFT, RIGHT }

    private const val HALF_MS = 150L

    /** Turns [from] away about the Y axis, hides it and turns [to] in from the other side. */
    fun flip(from: View, to: View, direction: FlipDirection) {
        val angle = if (direction == FlipDirection.RIGHT) 90f else -90f
        to.visibility = View.INVISIBLE
        from.animate().rotationY(angle).setDuration(HALF_MS).withEndAction {
            from.visibility = View.GONE
            from.rotationY = 0f
            to.rotationY = -angle
            to.visibility = View.VISIBLE
            to.bringToFront()
            to.animate().rotationY(0f).setDuration(HALF_MS).start()
        }.start()
    }
}
