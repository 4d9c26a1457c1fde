/*
 * Handles cancel on a login prompt. It clears the message view's movement method, dismisses the
 * dialog and finishes the hosting activity.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.widget.TextView

import cn.ixlalor.wallet.base.BaseActivity

internal class Login2CancelClickListener(private val message: TextView, private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        message.movementMethod = null
        dialog.dismiss()
        activity.finish()
    }
}
