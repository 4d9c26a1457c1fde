/*
 * Confirm handler that, when the network is up, starts the progress screen in delete mode for the
 * given appCode.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.mifarecard.MifareProgressActivity
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.CommonConstants
import cn.ixlalor.wallet.utils.NetworkUtil

class RequestDeleteConfirmListener(private val activity: BaseActivity, private val appCode: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // When offline, it shows the network error and returns, leaving the dialog open.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            DialogTool.showNetError()
            return
        }
        val intent = Intent(activity, MifareProgressActivity::class.java)
        intent.putExtra("appCode", appCode)
        intent.putExtra("actionType", "delete")
        // The result comes back to this activity under the delete request code.
        activity.startActivityForResult(intent, CommonConstants.request_mifare_delete)
        dialog.dismiss()
    }
}
