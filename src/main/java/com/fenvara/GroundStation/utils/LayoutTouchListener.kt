/*
 * Turns a press-and-release on a view into a swipe and runs the same Command for any of the four
 * directions. onTouch saves the press point on ACTION_DOWN and compares it with the release point
 * on ACTION_UP. The horizontal axis is tested first, so a diagonal swipe that is long enough on
 * both axes counts as horizontal. The four direction methods differ only in their log line.
 */
package com.fenvara.GroundStation.utils

import android.annotation.SuppressLint
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.fenvara.GroundStation.warnings.Command

class LayoutTouchListener(private val mCommand: Command) : View.OnTouchListener {

    companion object {
        /**
         * The distance is in view pixels, and a swipe must be strictly longer than this: a move of
         * exactly 100 on both axes triggers nothing.
         */
        private const val MIN_DISTANCE = 100
        private val TAG = LayoutTouchListener::class.java.simpleName
    }

    /**
     * Set on ACTION_DOWN and read on the next ACTION_UP, so they carry the press point from one
     * onTouch call to the next.
     */
    private var downX = 0f
    private var downY = 0f

    fun onRightToLeftSwipe() {
        Log.i(TAG, "RightToLeftSwipe!")
        mCommand.runCommand()
    }

    fun onLeftToRightSwipe() {
        Log.i(TAG, "LeftToRightSwipe!")
        mCommand.runCommand()
    }

    fun onTopToBottomSwipe() {
        Log.i(TAG, "onTopToBottomSwipe!")
        mCommand.runCommand()
    }

    fun onBottomToTopSwipe() {
        Log.i(TAG, "onBottomToTopSwipe!")
        mCommand.runCommand()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // Returning true here is what makes Android keep sending the rest of the gesture,
                // including the ACTION_UP handled below.
                true
            }
            MotionEvent.ACTION_UP -> {
                val upX = event.x
                val upY = event.y

                // The deltas are down minus up, so a negative value means the finger moved right
                // or down; for example, down at x=50 and up at x=300 gives deltaX -250, which is a
                // left-to-right swipe.
                val deltaX = downX - upX
                val deltaY = downY - upY

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe()
                        return true
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe()
                        return true
                    }
                } else Log.i(TAG, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least $MIN_DISTANCE")

                // swipe vertical?
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        this.onTopToBottomSwipe()
                        return true
                    }
                    if (deltaY > 0) {
                        this.onBottomToTopSwipe()
                        return true
                    }
                } else Log.i(TAG, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least $MIN_DISTANCE")
                // Reached when neither axis moved more than MIN_DISTANCE; moves, cancels and other
                // actions also return false.
                false
            }
            else -> false
        }
    }
}
