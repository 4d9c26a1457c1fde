/*
 * Lets SwipeRefreshLayout intercept touches as usual, except when a move drifts sideways past the
 * touch slop plus 60 pixels; such drags are left to the child views.
 */
package cn.ixlalor.wallet.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * SwipeRefreshLayout that does not intercept clearly horizontal drags.
 */
class VerticalSwipeRefreshLayout(context: Context, attrs: AttributeSet) :
        SwipeRefreshLayout(context, attrs) {

    /**
     * X of the latest ACTION_DOWN; moves are compared against this, not against the previous move.
     */
    private var mPrevX: Float = 0.toFloat()

    private val mTouchSlop: Int

    init {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> mPrevX = event.x
            MotionEvent.ACTION_MOVE -> {
                val eventX = event.x
                val xDiff = Math.abs(eventX - mPrevX)
                // With a slop of 8, a move from x=100 to x=170 differs by 70, which is above 68,
                // so it is not intercepted.
                if (xDiff > mTouchSlop + 60) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
