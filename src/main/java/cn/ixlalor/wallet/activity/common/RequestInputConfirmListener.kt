/*
 * Confirm handler that hands the EditText's current text to the callback, then dismisses the
 * dialog.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.widget.EditText

class RequestInputConfirmListener(private val callback: (String) -> Unit, private val input: EditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.invoke(input.text.toString())
        dialog.dismiss()
    }
}
