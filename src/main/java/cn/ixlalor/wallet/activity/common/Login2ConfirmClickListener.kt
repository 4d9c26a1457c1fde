/*
 * Handles confirm on the second login prompt. It saves the "login2" flag, then looks for an access
 * record with state "0". If one exists, it shows the enter dialog. If not, and the network is up,
 * it starts card issuing in MifareProgressActivity.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView

import cn.ixlalor.wallet.activity.mifarecard.MifareProgressActivity
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.NetworkUtil

internal class Login2ConfirmClickListener(
    private val message: TextView,
    private val activity: BaseActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        message.movementMethod = null
        // The flag is saved before any branch, so it stays set even when the network check below
        // fails.
        ConfigTool.setIsLogin("login2", true)
        val access = DoorControlManager.queryAccessByState("0")
        // When a record is found, the enter dialog takes over and the hosting activity stays open.
        if (access != null) {
            DialogTool.requestEnterDialog(activity, access)
            dialog.dismiss()
        } else {
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                DialogTool.showNetError()
                // With no network, this code neither dismisses the dialog nor launches anything.
                return
            }
            val intent = Intent(activity, MifareProgressActivity::class.java)
            intent.putExtra("white", "white")
            intent.putExtra("actionType", "issue")
            activity.startActivity(intent)
            dialog.dismiss()
            activity.finish()
        }
    }
}
