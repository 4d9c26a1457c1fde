/*
 * Confirm handler that, when online, logs a tracking event and replaces the host activity with the
 * progress screen in issue mode, carrying the optional ExtraInfo.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.activity.mifarecard.MifareProgressActivity
import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.NetworkUtil

class RequestEnterEncryptionConfirmListener(private val activity: BaseActivity, private val currentInfo: ExtraInfo?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // When offline, it shows the network error and keeps both the dialog and the activity
        // open.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            DialogTool.showNetError()
            return
        }
        AppTrackerHelper.sendEvent(AppTrackerHelper.encry_cop, 1)
        val intent = Intent(activity, MifareProgressActivity::class.java)
        intent.putExtra("actionType", "issue")
        intent.putExtra("extraInfo", currentInfo)
        activity.startActivity(intent)
        // Finishing here removes this screen from the back stack behind the progress screen.
        activity.finish()
    }
}
