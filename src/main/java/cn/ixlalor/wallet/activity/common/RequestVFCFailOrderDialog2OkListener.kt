/*
 * OK button handler that only dismisses the VFC failed-order dialog.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

object RequestVFCFailOrderDialog2OkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
