package cn.ixlalor.wallet.utils

import android.content.Context
import android.util.DisplayMetrics

/**
 * Holds the screen metrics, read once at application start.
 */
object DisplayManager {

    var displayMetrics: DisplayMetrics? = null
        private set

    fun init(context: Context) {
        displayMetrics = context.resources.displayMetrics
    }
}
