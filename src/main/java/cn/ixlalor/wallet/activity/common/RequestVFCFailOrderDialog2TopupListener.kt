/*
 * Top-up handler that dismisses the dialog and replaces the current activity with the VFC process
 * screen, continuing the failed order by its order number.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.VfcProcessActivity
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.base.BaseActivity

class RequestVFCFailOrderDialog2TopupListener(private val activity: BaseActivity, private val instanceId: String, private val order: OrderResult) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, VfcProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("actionType", "topupgoon")
        intent.putExtra("orderNo", order.resp_data.snb_order_no)
        // defaultValue is put as the Int 1, so the receiving screen must read it as an Int.
        intent.putExtra("defaultValue", 1)
        activity.startActivity(intent)
        activity.finish()
    }
}
