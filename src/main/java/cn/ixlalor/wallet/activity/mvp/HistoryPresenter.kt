/*
 * Loads the transaction history for one card instance and hands it to a HistoryContract.View. For
 * instances that ResTool.isVfcAid accepts, a local read through LocalTransExecutor splits the
 * records into consumes and recharges and shows the consumes. It then queries remote orders over
 * the VFC Retrofit service and shows the local recharges followed by the remote orders. Other
 * instances get their local records straight from LocalTransExecutor and their remote records from
 * ApiModel.getOrderStatus. The three lists are shared presenter state, so queryOrder lists only
 * remote orders unless a local read has filled localRechargeList first.
 */
package cn.ixlalor.wallet.activity.mvp

import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.model.QueryOrderRequest
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.HistoryBody
import cn.ixlalor.wallet.api.beam.HistoryResult
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.api.net.RetrofitManager
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.operations.LocalTransExecutor
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import io.reactivex.functions.Consumer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal

class HistoryPresenter : BasePresenter<HistoryContract.View>(), HistoryContract.Presenter {
    val TAG = "HistoryPresenter"

    /**
     * The merged list that queryOrder sends to the view, rebuilt on every successful response.
     */
    private val rechargeList = ArrayList<Order>()
    /**
     * Recharge records (order_type 2) from the last local VFC read. They are kept between calls so
     * that queryOrder can put them ahead of the remote orders.
     */
    private val localRechargeList = ArrayList<Order>()
    private val consumeList = ArrayList<Order>()
    /**
     * VFC instances ignore startTime and go through queryOrder. Other instances build a
     * HistoryBody from the instance's app code.
     */
    override fun getRemoteList(instanceId: String, startTime: String) {
        if (ResTool.isVfcAid(instanceId)) {
            queryOrder(instanceId)
        } else {
            var body = HistoryBody(ResTool.getAppCodeByInstanceId(instanceId))
            // With an empty startTime, start_time keeps whatever default HistoryBody gives it.
            if (startTime.isNotEmpty()) {
                body.start_time = startTime
            }
            val disposable = ApiModel.getOrderStatus(body)!!.subscribe(Consumer<HistoryResult> {
                mRootView?.updateRemoteList(it.resp_data.orders)
            }, Consumer<Throwable?> {
                mRootView?.showError(null)
                LogUtils.d("get remote trade list fail ${it.message}")
            })
            addSubscription(disposable)
        }
    }

    private fun queryOrder(instanceId: String) {
        RetrofitManager.service_vfc.queryOrder2(buildQueryOrderRequest(instanceId)).enqueue(object : Callback<QueryOrderResponse> {
            override fun onFailure(call: Call<QueryOrderResponse>, t: Throwable) {
                t.printStackTrace()
                mRootView?.showError(null)
            }


            override fun onResponse(call: Call<QueryOrderResponse>, response: Response<QueryOrderResponse>) {
                response.body().let {
                    try {
                        // Retrofit gives a null body for a non-2xx response. The thrown exception
                        // lands in the catch below, which shows a toast and reports an error to
                        // the view.
                        if (it == null) throw NullPointerException()
                        rechargeList.clear()
                        rechargeList.addAll(localRechargeList)
                        // With no remote orders, the view still gets rechargeList, which then
                        // holds only the local recharges.
                        if (it.orderList.size != 0) {
                            for (i in it.orderList) {
                                var orderType = i.orderType
                                // Remote types are shifted up by one: 0 becomes 1, 1 becomes 2 and
                                // 2 becomes 3. Any other value, for example 5, is kept as it is.
                                when (i.orderType) {
                                    0 -> orderType = 1
                                    1 -> orderType = 2
                                    2 -> orderType = 3
                                }
                                // The amount is scaled in decimal, so "12.5" becomes "1250".
                                rechargeList.add(Order(orderType, i.orderTime, BigDecimal(i.amount).movePointRight(2).toPlainString()).apply {
                                    snb_order_no = i.orderNo
                                    order_status = i.status
                                })
                            }
                        }
                        LogUtils.d("VFC-------充值记录查询: ${rechargeList.toString()}")
                        // Each query starts again from the recharges getVFCListSuccess read, so
                        // they stay ahead of the remote orders and no order is listed twice.
                        mRootView?.updateRemoteList(rechargeList)
                    } catch (e: NullPointerException) {
                        "异常错误，请联系客服".toast()
                        mRootView?.showError(null)
                    }
                }
            }
        })
    }

    /**
     * Fills the fixed command, caller and spid constants, the issuer and applet for this instance,
     * and the device and chip data taken from the CPLC. It then signs the request.
     */
    private fun buildQueryOrderRequest(instanceId: String): QueryOrderRequest {
        val queryOrderRequest = QueryOrderRequest()
        queryOrderRequest.command = SeConstants.CMD_QUERY_ORDER
        queryOrderRequest.caller = SeConstants.DEFAULT_CALLER
        queryOrderRequest.spid = SeConstants.DEFAULT_SPID
        queryOrderRequest.issuerid = ResTool.getIssuerid(instanceId)
        queryOrderRequest.deviceModel = ResTool.getVFCMobileVersion()
        queryOrderRequest.orderStatus = "1"
        queryOrderRequest.cplc = ConfigTool.getCplc()
        queryOrderRequest.appletAid = instanceId
        queryOrderRequest.seChipManuFacturer = CommonUtils.getSETypeByCPLC(ConfigTool.getCplc())
        // The signature is computed from the request as it stands at this point, so a field
        // changed after this line would not be reflected in sign.
        queryOrderRequest.sign = CommonUtils.getSignedString(SeConstants.STR_VFC_KEY, queryOrderRequest)
        queryOrderRequest.signType = SeConstants.DEFAULT_SIGN_TYPE
        CommonUtils.logJson(null, queryOrderRequest)
        return queryOrderRequest

    }

    /**
     * vfc充值记录和消费记录查询
     */
    private fun selectBuyRecordForVFC(instanceId: String) {
        LogUtils.d("VFClocal-------充值和消费记录查询")
        // Shares the presenter's compositeDisposable with the executor. Only getVFCListSuccess and
        // getTransFail act on this path.
        LocalTransExecutor().setCompositeDisposable(compositeDisposable).registerListener(object : LocalTransExecutor.ExecutorListener {
            override fun getTransSuccess(localList: List<Order>) {

            }

            override fun getTransFail() {
                LogUtils.e(TAG, "getTransFail")
                mRootView?.showError(null)
            }

            // Sorts each record by order_type: 2 goes to localRechargeList, 0 goes to consumeList,
            // and any other type is dropped. For example, types [0, 2, 1] give one consume and one
            // recharge.
            override fun getVFCListSuccess(localList: List<Order>) {
                LogUtils.d("VFCAPDUProcess-------充值和消费记录查询成功")
                localRechargeList.clear()
                consumeList.clear()
                for (i in localList) {
                    if (i.order_type == 2) {
                        localRechargeList.add(i)
                    } else if (i.order_type == 0) {
                        consumeList.add(i)
                    }
                }
                LogUtils.d("VFC consume------${consumeList.toString()}")
                // Consume records are shown at once. Recharge records reach the view only after
                // queryOrder appends the remote orders.
                mRootView?.updateLocalList(consumeList)
                LogUtils.d("VFC recharge------${rechargeList.toString()}")
                // queryOrder runs only after localRechargeList is refilled, because it copies that
                // list in front of the remote orders.
                this@HistoryPresenter.queryOrder(instanceId)
            }

        }).start(instanceId)
    }

    /**
     * For VFC instances, one call to this method leads to updateLocalList with the consumes and
     * then updateRemoteList from queryOrder.
     */
    override fun getLocalList(instanceId: String) {
        if (ResTool.isVfcAid(instanceId)) {
            selectBuyRecordForVFC(instanceId)
        } else {
            LocalTransExecutor().setCompositeDisposable(compositeDisposable).registerListener(object : LocalTransExecutor.ExecutorListener {
                override fun getTransSuccess(localList: List<Order>) {
                    mRootView?.updateLocalList(localList)
                }

                override fun getVFCListSuccess(localList: List<Order>) {

                }

                override fun getTransFail() {
                    LogUtils.e(TAG, "getTransFail")
                    mRootView?.showError(null)
                }
            }).start(instanceId)
        }
    }
}
