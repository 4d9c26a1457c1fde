/*
 * Confirm handler that marks an entry as done. It logs a tracking event, updates the stored state
 * for appCode, opens the detail screen, posts a refresh on the bus, and finishes with a result.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.mifarecard.MifareDetailActivity
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.utils.CommonConstants

class RequestFinishConfirmListener(private val appCode: String, private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        AppTrackerHelper.sendEvent(AppTrackerHelper.shuzi_cop, 1)
        dialog.dismiss()
        // Sets the access state to "1" and resets the cover to the default cover number.
        DoorControlManager.updateAccessStateAndCover(appCode, "1", Constants.defaultCoverNo)
        val intent = Intent(activity, MifareDetailActivity::class.java)
        intent.putExtra("appCode", appCode)
        intent.putExtra("name", ResTool.getDefaultNameByAppCode(appCode))
        activity.startActivity(intent)
        RxBus.post("updateMifare")
        // The result code is the enter request constant, the same one the dismiss handler sets.
        activity.setResult(CommonConstants.request_mifare_enter)
        activity.finish()
    }
}
