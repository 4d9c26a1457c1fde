/*
 * Failed-order handler that dismisses the dialog and opens the process screen for the order,
 * filling the extras from the order's response data.
 */
package cn.ixlalor.wallet.activity.common

import android.content.DialogInterface
import android.content.Intent

import cn.ixlalor.wallet.activity.ProcessActivity
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.base.BaseActivity

class RequestFailOrderDialogProcessListener(private val activity: BaseActivity, private val instanceId: String, private val order: OrderResult, private val actionType: String) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(activity, ProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("snb_order_no", order.resp_data.snb_order_no)
        // The action passed on is derived from the order's type, not from the actionType field.
        intent.putExtra("actionType", ResTool.getOrderAction(order.resp_data.order_type))
        intent.putExtra("appCode", order.resp_data.app_code)
        activity.startActivity(intent)
        // The current activity finishes only for issueTopup; for other actions it stays on the
        // back stack.
        if (actionType == "issueTopup") {
            activity.finish()
        }
    }
}
