/*
 * A single shared listener whose only action is to dismiss the dialog, for choices that need no
 * further step.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface

internal object VfcFailNoopClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
