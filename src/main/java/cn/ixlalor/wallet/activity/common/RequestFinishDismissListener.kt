/*
 * Dismiss handler that closes the dialog and finishes the activity with the enter request constant
 * as its result, the same code the confirm handler returns.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.CommonConstants

class RequestFinishDismissListener(private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.setResult(CommonConstants.request_mifare_enter)
        activity.finish()
    }
}
