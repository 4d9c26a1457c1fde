/*
 * Contract for a card detail screen. The presenter takes an instance id or an order number,
 * fetches data, and returns card details, order lists, a failed-order result or a card number
 * through the view callbacks.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.activity.bean.SeCard
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.base.IBasePresenter
import cn.ixlalor.wallet.base.IBaseView

interface CardDetailContract {
    interface View : IBaseView {
        fun refreshDetail(data: SeCard)
        fun showQueryOrder(orders: MutableList<Order>)
        fun showFailOrderTip(orderResult: OrderResult)
        fun updateCardNoForBJCard(cardNo: String)

    }

    interface Presenter : IBasePresenter<View> {
        fun getDetail(instanceId: String)
        /**
         * Any card number found comes back through updateCardNoForBJCard.
         */
        fun getCardNoForBJCard(instanceId: String)
        fun getFailOrder(failOrder: String)
    }
}
