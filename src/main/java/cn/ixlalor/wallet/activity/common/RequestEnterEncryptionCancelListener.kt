/*
 * Cancel handler that dismisses the dialog and finishes the host activity, so declining also
 * leaves the screen.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

import cn.ixlalor.wallet.base.BaseActivity

class RequestEnterEncryptionCancelListener(private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
