/*
 * Reopens VfcProcessActivity for a failed order using whatever actionType the caller passed,
 * together with the instance id, the order number and defaultValue 1.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.VfcProcessActivity
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.base.BaseActivity

internal class VfcFailTopupClickListener(
    private val activity: BaseActivity,
    private val instanceId: String,
    private val actionType: String,
    private val orderDetail: QueryOrderResponse.SimplifiedOrder
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, VfcProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("actionType", actionType)
        intent.putExtra("orderNo", orderDetail.orderNo)
        intent.putExtra("defaultValue", 1)
        activity.startActivity(intent)
        // Only the exact string "issueTopup" finishes the hosting activity; any other actionType
        // leaves it open beneath the new screen, reachable with back.
        if (actionType == "issueTopup") {
            activity.finish()
        }
    }
}
