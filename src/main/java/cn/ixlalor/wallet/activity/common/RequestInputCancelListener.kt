/*
 * Cancel handler that calls cancel rather than dismiss, so any cancel listener on the dialog also
 * runs.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

object RequestInputCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
