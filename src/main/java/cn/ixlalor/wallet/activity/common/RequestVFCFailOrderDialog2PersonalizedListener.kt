/*
 * Handler that dismisses the dialog and replaces the current activity with the VFC process screen
 * in personalized mode for the given instanceId.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.VfcProcessActivity
import cn.ixlalor.wallet.base.BaseActivity

class RequestVFCFailOrderDialog2PersonalizedListener(private val activity: BaseActivity, private val instanceId: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, VfcProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("actionType", "personalized")
        activity.startActivity(intent)
        // Finishing keeps the failed screen from coming back when the user presses back.
        activity.finish()
    }
}
