/*
 * Handles a dialog button by dismissing the dialog and opening VfcProcessActivity with the card
 * instance id and the caller's own action type as extras.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.VfcProcessActivity
import cn.ixlalor.wallet.base.BaseActivity

class RequestVFCFailOrderDialog2ProcessListener(private val activity: BaseActivity, private val instanceId: String, private val actionType: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, VfcProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        // The action type is passed through unchanged, unlike the personalized listener, which
        // fixes it.
        intent.putExtra("actionType", actionType)
        activity.startActivity(intent)
        // Only the issueTopup flow closes the calling screen; other flows leave it under the
        // process screen.
        if (actionType == "issueTopup") {
            // The literal matches ACTION_TYPE_ISSUE in ResultCodeConstant, so changing one without
            // the other changes which flow closes the caller.
            activity.finish()
        }
    }
}
