/*
 * Shows one order passed as the "order" extra: its time, amount, status and payment method. It may
 * then open a dialog for that order through DialogTool. The "instanceId" extra chooses the branch.
 * VFC cards get a fixed payment label and a dialog only for order type 2. Other cards map the
 * payment channel to a label and get a dialog for every action except "issueTopup". Both dialogs
 * receive the order wrapped as OrderResult("0000", order, "").
 */
package cn.ixlalor.wallet.activity

import android.widget.TextView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.base.BaseActivity

class TradeDetailActivity : BaseActivity() {

    override fun handlerRxEvent(any: Any) {
    }

    override fun initData() {
        val order = intent.getParcelableExtra<Order>("order")
        val time = findViewById<TextView>(R.id.tvTime)
        time.text = order.order_time
        val cash = findViewById<TextView>(R.id.tvCash)
        // The amount string is divided by 100 for display, e.g. "1250" becomes 12.5 and "100"
        // becomes 1.0.
        cash.text = (order.order_amount.toFloat() / 100.0).toString()
        val state = findViewById<TextView>(R.id.tvState)
        state.text = ResTool.getStateByOrderStatus(this, order.order_status)
        val instanceId = intent.getStringExtra("instanceId")
        // For VFC cards, the dialog action is always "issueTopup".
        if (ResTool.isVfcAid(instanceId)) {
            val paymentMethod = findViewById<TextView>(R.id.tvPaymentMethod)
            paymentMethod.text = getString(R.string.xszf)
            if (order.order_type == 2) {
                DialogTool.requestVFCFailOrderDialog2(OrderResult("0000", order, ""), this, instanceId, "issueTopup")
            }
        } else {
            // payment_channel must be numeric, or parseInt throws. Channel 2 or 7 shows the Alipay
            // label and 3 shows WeChat. Any other channel leaves the view's text unchanged.
            if (Integer.parseInt(order.payment_channel) == 2
                    || Integer.parseInt(order.payment_channel) == 7) {
                val paymentMethod = findViewById<TextView>(R.id.tvPaymentMethod)
                paymentMethod.text = getString(R.string.alipay)
            } else if (Integer.parseInt(order.payment_channel) == 3) {
                val paymentMethod = findViewById<TextView>(R.id.tvPaymentMethod)
                paymentMethod.text = getString(R.string.wechat)
            }
            // Other cards get the dialog for every order action except "issueTopup".
            if (ResTool.getOrderAction(order.order_type) != "issueTopup")
                DialogTool.requestFailOrderDialog(OrderResult("0000", order, ""), this, instanceId, ResTool.getOrderAction(order.order_type))
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_trade_detail
    }

    override fun initView() {
    }

    override fun initTitle(): CharSequence {
        return getText(R.string.title_activity_trade_detail)
    }

    override fun start() {
    }
}
