package cn.ixlalor.wallet.utils

import android.content.Context

/**
 * Analytics hook. No tracker backend is bundled, so events are only logged.
 */
object AppTrackerUtils {

    fun sendAppTracker(context: Context, appId: String, tag: String, label: String, value: String) {
        LogUtils.d("AppTracker", appId, tag, label, value)
    }
}
