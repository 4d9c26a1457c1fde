/*
 * Ends an NFC prompt by dismissing the dialog, showing a toast with the open_nfc_tip string and
 * finishing the hosting activity.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.utils.ext.toast

internal class NfcEnableTipClickListener(
    private val activity: BaseActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.getString(R.string.open_nfc_tip).toast()
        activity.finish()
    }
}
