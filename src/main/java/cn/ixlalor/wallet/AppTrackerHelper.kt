/*
 * Sends usage events to AppTrackerUtils under a fixed app id and tag, using the label constants
 * below as event names. Both sendEvent overloads end in the String version, which first checks the
 * system setting read by isAllowSendAppTracker and drops the event when that check fails.
 */
package cn.ixlalor.wallet

import android.provider.Settings

import cn.ixlalor.wallet.utils.AppTrackerUtils
import cn.ixlalor.wallet.utils.LogUtils

object AppTrackerHelper {
    val APPID = "YOUR_APP_ID"
    val TAG = "Cards"

    // Event labels reported through AppTracker
    val trans_ent = "trans_ent"
    val access_ent = "access_ent"
    val shuzi_ent = "shuzi_ent"

    val trans_type = "trans_type"
    val recharge = "recharge"
    val consump = "consump"

    val swipe_on = "swipe_on"
    val swipe_off = "swipe_off"
    val switch = "switch"

    val shuzi_blank = "shuzi_blank"
    val shuzi_cop = "shuzi_cop"

    val cert_suc = "cert_suc"
    val cert_encry = "cert_encry"
    val encry_cop = "encry_cop"
    val cert_fail = "cert_fail"
    
    val acc_suc = "acc_suc"
    val acc_fai = "acc_fai"
    val acc_cert = "acc_cert"
    
    fun sendEvent(label: String, value: Int) {
        sendEvent(label, value.toString())
    }

    fun sendEvent(label: String, value: String) {
        // Blocked events are logged and discarded, not queued, so events from before the user opts
        // in are never sent.
        if (!this.isAllowSendAppTracker()) {
            LogUtils.d("isAllowSendAppTracker = false , not allow send event.")
            return
        }
        LogUtils.d("AppTracker on event:  "+label)

        AppTrackerUtils.sendAppTracker(
            WalletApplication.context,
            APPID,
            TAG,
            label,
            value
        )
    }

    // The user has joined the user experience plan
    private fun isAllowSendAppTracker(): Boolean {
        // A missing setting falls back to 0 and counts as not joined; only the exact value 1
        // allows sending, so 2 is refused as well.
        return Settings.System.getInt(
            WalletApplication.context.contentResolver,
            "oem_join_user_plan_settings",
            0
        ) == 1
    }
}
