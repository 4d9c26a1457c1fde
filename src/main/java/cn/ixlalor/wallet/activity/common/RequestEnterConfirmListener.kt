/*
 * Confirm handler that closes the dialog and opens the entry screen, passing appCode as an extra.
 * Unlike the delete confirm, it does no network check first.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.mifarecard.EnterActivity
import cn.ixlalor.wallet.base.BaseActivity

class RequestEnterConfirmListener(private val activity: BaseActivity, private val appCode: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, EnterActivity::class.java)
        intent.putExtra("appCode", appCode)
        activity.startActivity(intent)
    }
}
