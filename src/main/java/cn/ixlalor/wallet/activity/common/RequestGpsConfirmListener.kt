package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import cn.ixlalor.wallet.base.BaseActivity

class RequestGpsConfirmListener(private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // This flagged intent is never used; the settings screen is started with a plain one.
        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 888 lets the activity recognise the return from location settings in
        // onActivityResult.
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), DialogTool.REQUEST_SETTINGS_CODE)
    }
}
