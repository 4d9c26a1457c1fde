package cn.ixlalor.wallet.view

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * EditText whose right compound drawable (e.g. a clear icon) is clickable: a tap on it is passed
 * to the listener set with setCall instead of moving the cursor.
 */
class ClearEditText : AppCompatEditText {

    private var listener: OnDrawableClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setCall(l: OnDrawableClickListener) {
        listener = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val l = listener
        // The right drawable sits between width - totalPaddingRight and width - paddingRight.
        if (l != null && compoundDrawables[2] != null && event.x >= width - totalPaddingRight
                && event.x <= width - paddingRight) {
            if (event.action == MotionEvent.ACTION_UP) {
                l.onClick(this)
            }
            return true
        }
        return super.onTouchEvent(event)
    }
}
