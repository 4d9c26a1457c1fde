/*
 * Dialog button handler that dismisses the dialog, then either launches the external app by its
 * package name or opens its store listing. If no installed app can handle the store link, it shows
 * a toast instead.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.ext.toast

class RefundCardForSHTOpenListener(private val isAppInstalled: Boolean, private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The flag is fixed when the listener is built, so the caller must check whether the app
        // is installed before creating it.
        if (isAppInstalled) {
            val intent = activity.packageManager.getLaunchIntentForPackage("com.jiuyu.sptcc.cordova")
            activity.startActivity(intent)
        } else {
            val uri = Uri.parse("market://details?id=com.jiuyu.sptcc.cordova")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                activity.getString(R.string.sht_not_find).toast()
            }
        }
    }
}
