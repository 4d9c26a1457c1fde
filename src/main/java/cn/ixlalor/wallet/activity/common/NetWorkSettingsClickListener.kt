/*
 * Sends the user to the system wireless settings after dismissing the dialog. The result returns
 * to the hosting activity under DialogTool.REQUEST_SETTINGS_CODE, where that activity's result
 * handling decides what follows.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import cn.ixlalor.wallet.base.BaseActivity

internal class NetWorkSettingsClickListener(
    private val activity: BaseActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivityForResult(intent, DialogTool.REQUEST_SETTINGS_CODE)
    }
}
