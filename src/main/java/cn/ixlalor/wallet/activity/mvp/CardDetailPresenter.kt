/*
 * Loads the data for one card instance's detail screen and passes each result to the attached
 * view. Each request is an Rx stream registered with addSubscription. Success callbacks reach the
 * view only through mRootView?, so nothing is shown while it is null. Errors are logged.
 * getRemoteFailOrder chains two requests: it fetches one history order, then hands that order's
 * number to getFailOrder, which shows the order detail. queryVFCOrders converts VFC order records
 * into Order objects in the shared orders list, then shows that list.
 */
package cn.ixlalor.wallet.activity.mvp

import android.annotation.SuppressLint
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.CardNoResult
import cn.ixlalor.wallet.api.beam.HistoryBody
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.api.beam.OrderBody
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import java.math.BigDecimal

class CardDetailPresenter : BasePresenter<CardDetailContract.View>(), CardDetailContract.Presenter {
    @SuppressLint("CheckResult")
    override fun getCardNoForBJCard(instanceId: String) {
        addSubscription(
            ApiModel.getCardNoForBJ(ResTool.getAppCodeByInstanceId(instanceId))
                .subscribe({ result: CardNoResult ->
                    if ("0000" == result.resp_code) {
                        mRootView?.updateCardNoForBJCard(result.resp_data.card_no)
                    }
                }, { throwable: Throwable ->
                    LogUtils.e("throwable: ${throwable.localizedMessage}")
                })
        )
    }

    @SuppressLint("CheckResult")
    override fun getFailOrder(failOrder: String) {
        addSubscription(
            ApiModel.getOrderDetail(OrderBody(failOrder))!!.subscribe({
                mRootView?.showFailOrderTip(it)
            }, { throwable: Throwable ->
                LogUtils.e("throwable: ${throwable.localizedMessage}")
            })
        )
    }

    @SuppressLint("CheckResult")
    fun getRemoteFailOrder(instanceId: String) =
        HistoryBody(ResTool.getAppCodeByInstanceId(instanceId)).apply {
            // A count of "1" and the category "all" ask for one history entry of any order
            // category. Only orders[0] is used below.
            count = "1"
            order_category = "all"
        }.let {
            addSubscription(
                ApiModel.getOrderStatus(it)!!.subscribe({
                    // An empty order list ends the chain, and no fail-order request is made.
                    if (it.resp_data.orders.isNotEmpty()) {
                        getFailOrder(it.resp_data.orders[0].snb_order_no)
                    }
                }, { throwable: Throwable ->
                    LogUtils.e("throwable: ${throwable.localizedMessage}")
                })
            )
        }

    @SuppressLint("CheckResult")
    override fun getDetail(instanceId: String) {
        // The detail comes from OmaService rather than ApiModel. On error the log is joined by a
        // toast saying the balance update failed and asking the user to go back and retry.
        addSubscription(OmaService.getInstance().getCardDetail(instanceId)!!.subscribe({
            mRootView?.refreshDetail(it)
            // getCplc runs only on success, after the view has received the detail.
            ConfigTool.getCplc()
        }, { throwable: Throwable ->
            LogUtils.e("throwable: ${throwable.localizedMessage}")
            "更新余额失败,请返回重试".toast()
        }))
    }

    /**
     * Holds the orders of the latest queryVFCOrders result; showQueryOrder receives this same
     * instance.
     */
    private val orders : MutableList<Order> = mutableListOf()

    /**
     * An empty orderList returns early, so the previous orders and the view stay as they were.
     * Only a non-empty response replaces the list.
     */
    @SuppressLint("CheckResult")
    fun queryVFCOrders(instanceId:String, queryType:String, vfcOrderNo:String ) {
        addSubscription(
            ApiModel.queryOrders(instanceId, queryType, vfcOrderNo).subscribe({
                // Only a NullPointerException raised while reading or mapping the response is
                // caught here. It stops the loop and shows a toast asking the user to contact
                // support.
                try {
                    val response = it.orderList

                    if (response.size == 0) {
                        return@subscribe
                    }
                    // Clearing happens before the loop. An exception part-way through therefore
                    // leaves orders holding only the entries mapped so far.
                    orders.clear()
                    for (order in response) {
                        // map VFC order types 0/1/2 to 1/2/3, others unchanged
                        var type =
                            if (order.orderType == 0) {
                                1
                            } else if (order.orderType == 1) {
                                2
                            } else if (order.orderType == 2) {
                                3
                            } else {
                                order.orderType
                            }
                        var date = order.orderTime
                        // Scales the amount by 100 in decimal, e.g. "12.5" gives "1250".
                        var amount = BigDecimal(order.amount).movePointRight(2).toPlainString()
                       // Only type, time and amount go through the constructor. The order number
                       // and status are set on the new Order afterwards.
                       var newOrder:Order  = Order(type, date, amount)
                            newOrder.snb_order_no = order.orderNo
                            newOrder.order_status = order.status



                        orders.add(newOrder)
                    }
                    LogUtils.d("VFC" + "-------" + "充值详情查询异常订单: " + orders.toString())

                    // The view is called once per response, after every order has been mapped.
                    mRootView?.showQueryOrder(orders)

                } catch (e: NullPointerException) {
                    "异常错误，请联系客服".toast()
                }
            },
                {
                    // Failures are only logged. The view gets no callback, and orders keeps its
                    // earlier contents.
                    LogUtils.d(
                        "VFCAPDUProcess" + "-------" + "查询异常订单" + "----" + "queryType:" + queryType + "---" + "Fail" +
                                "---" + "Msg:" + it.printStackTrace()
                    )
                })
        )
    }
}
