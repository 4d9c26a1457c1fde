/*
 * Handles cancel on a login prompt by dismissing the dialog and finishing the hosting activity,
 * without touching any text view.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

import cn.ixlalor.wallet.base.BaseActivity

internal class LoginCancelClickListener(private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
