/*
 * Opens VfcProcessActivity for a failed order with the fixed actionType "topupgoon", the instance
 * id, the order number and defaultValue 1, then finishes the hosting activity.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.VfcProcessActivity
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.base.BaseActivity

internal class VfcFailTopupGoonClickListener(
    private val activity: BaseActivity,
    private val instanceId: String,
    private val orderDetail: QueryOrderResponse.SimplifiedOrder
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, VfcProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        // Because this action is fixed, unlike in VfcFailTopupClickListener, the hosting activity
        // is finished every time.
        intent.putExtra("actionType", "topupgoon")
        intent.putExtra("orderNo", orderDetail.orderNo)
        intent.putExtra("defaultValue", 1)
        activity.startActivity(intent)
        activity.finish()
    }
}
