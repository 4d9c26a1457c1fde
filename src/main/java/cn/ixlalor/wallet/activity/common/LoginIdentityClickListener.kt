/*
 * Moves from a login prompt to IdentityActivity. It dismisses the dialog first and does not finish
 * the hosting activity, so that activity stays below the new screen.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.mifarecard.IdentityActivity
import cn.ixlalor.wallet.base.BaseActivity

internal class LoginIdentityClickListener(private val activity: BaseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, IdentityActivity::class.java)
        activity.startActivity(intent)
    }
}
