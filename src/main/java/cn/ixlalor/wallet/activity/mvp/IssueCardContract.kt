/*
 * Defines the calls between the card-issue and recharge screen and its presenter. The presenter
 * fetches prices and opens payment and recharge dialogs, and each dialog reports back through a
 * callback that takes a Map. The view receives amounts, orders and failure notices.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.activity.model.GetPriceResponse
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.activity.model.WechatOrder
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface IssueCardContract {

    interface Presenter : IBasePresenter<View> {
        fun showPaymentDialog(
            appCode: String,
            orderType: Int,
            paymentAmount: Int,
            callback: (Map<*, *>) -> Unit
        )

        fun getTransactionAmount(appCode: String, orderType: Int)
        fun showVFCPaymentDialog(
            instanceId: String,
            selectedItem: GetPriceResponse.TransportationCard,
            callback: (Map<*, *>) -> Unit
        )
        fun getFailOrder(failOrder: String)
        fun showVFCRechargeDialog(
            instanceId: String,
            cardNo: String,
            amountRecharge: String,
            denomination: String,
            callback: (Map<*, *>) -> Unit
        )
    }

    /**
     * getTotalAmount is the only member that returns a value, handing a String to the presenter.
     * Every other member is a call the presenter makes to push results into the view.
     */
    interface View : IBaseView {
        fun updateIssueCardAmount(amount: String)
        fun clickPaymentButton()
        fun getTotalAmount(): String
        fun sendRequestResult()
        fun getWechatOrder(orderNo: String, wechatOrder: WechatOrder)
        fun showFailOrderTip(orderResult: OrderResult)
        fun getVFCWechatOrder(wechatOrder: WechatOrder)
        fun updateRechargeAmount(mData: List<String>)
        fun showVFCOrders(response: QueryOrderResponse)
    }
}
