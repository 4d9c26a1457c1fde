/*
 * Runs the supplied callback on click and does not dismiss the dialog itself.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

class RequestDeleteBusCardConfirmListener(private val callback: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.invoke()
    }
}
