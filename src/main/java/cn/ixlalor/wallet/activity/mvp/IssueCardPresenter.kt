/*
 * Runs the payment, order-lookup and refund steps of a card issue and top-up screen: each request
 * goes through ApiModel, and its result goes back to mRootView or to a caller's callback. The
 * show...Dialog methods open a SelectPaymentDialog where item 1 starts an Alipay path and item 2
 * starts a WeChat path, once the WeChat app is found to be installed. The Alipay paths create an
 * order, run PayTask.payV2 inside the stream and pass the result map to the callback. The WeChat
 * paths give the order to the view instead. Each payment path calls clickPaymentButton before its
 * request and sendRequestResult on both success and error, and each subscription goes to
 * addSubscription.
 */
package cn.ixlalor.wallet.activity.mvp

import android.app.Activity

import cn.ixlalor.wallet.BuildConfig
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.bean.WechatOrderXQ
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.dialog.SelectPaymentDialog
import cn.ixlalor.wallet.activity.model.GetPriceResponse
import cn.ixlalor.wallet.activity.model.WechatOrder
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.HistoryBody
import cn.ixlalor.wallet.api.beam.HistoryResult
import cn.ixlalor.wallet.api.beam.OrderBody
import cn.ixlalor.wallet.api.beam.OrderNoBody
import cn.ixlalor.wallet.api.beam.TransactionAmtBody
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.ext.toast
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class IssueCardPresenter : BasePresenter<IssueCardContract.View>(), IssueCardContract.Presenter {

	val TAG = "IssueCardPresenter"

	/**
	 * Fetches the detail of the given order number and passes it straight to showFailOrderTip;
	 * failures are only logged, so the view gets nothing.
	 */
	override fun getFailOrder(failOrder: String) {
		val orderDetail = ApiModel.getOrderDetail(OrderBody(failOrder))
		val disposable = orderDetail!!.subscribe({ result ->
			mRootView?.showFailOrderTip(result)
		}, { throwable: Throwable ->
			LogUtils.e(TAG, "throwable: ${throwable.localizedMessage}")
		})
		addSubscription(disposable)
	}

	/**
	 * Chains two requests: first asks for abnormal orders, then feeds the first returned order
	 * number into getFailOrder, so the view ends in showFailOrderTip. A null appCode is derived
	 * from instanceId through ResTool.
	 */
	fun getRemoteFailOrder(instanceId : String, appCode: String?) {
		val body = HistoryBody(appCode ?: ResTool.getAppCodeByInstanceId(instanceId))
		// Asks for a single order of the "abnormal" category; only element 0 of the reply is read.
		body.count = "1"
		body.order_category = "abnormal"
		val orderStatus = ApiModel.getOrderStatus(body)
		val disposable = orderStatus!!.subscribe({ result: HistoryResult ->
			if (result.resp_data.orders.isNotEmpty()) {
				val order = result.resp_data.orders.get(0)
				getFailOrder(order.snb_order_no)
			}
		}, { throwable: Throwable ->
			LogUtils.e(TAG, "throwable: ${throwable.localizedMessage}")
		})
		addSubscription(disposable)
	}

	/**
	 * Chooses promotional or normal fees. Example: resp_code "0000", promotion_flag "1", orderType
	 * 3 sends promotion_card_fee to updateIssueCardAmount and promotion_topup_fee to
	 * updateRechargeAmount. With flag "" and orderType 1, only
	 * updateRechargeAmount(normal_topup_fee) is called. A code other than "0000" toasts the whole
	 * result.
	 */
	override fun getTransactionAmount(appCode: String, orderType: Int) {
		val transactionAmt = ApiModel.getTransactionAmt(TransactionAmtBody(appCode, orderType))
		val disposable = transactionAmt!!.subscribe({ result ->
			if (result.resp_code != "0000") {
				toast(result.toString())
			} else {
				if (result.resp_data.promotion_flag.length > 0 && result.resp_data.promotion_flag == "1") {
					// Only orderType 3 updates the issue-card amount; other types update just the
					// recharge amount.
					if (orderType == 3) {
						mRootView?.updateIssueCardAmount(result.resp_data.promotion_card_fee)
					}
					mRootView?.updateRechargeAmount(result.resp_data.promotion_topup_fee)
				} else {
					if (orderType == 3) {
						mRootView?.updateIssueCardAmount(result.resp_data.normal_card_fee)
					}
					mRootView?.updateRechargeAmount(result.resp_data.normal_topup_fee)
				}
			}
		}, { throwable: Throwable ->
			LogUtils.e(TAG, "throwable: ${throwable.localizedMessage}")
		})
		addSubscription(disposable)
	}

	/**
	 * Requests an order number with channel "07". On "0000" it pays inside map. The map step emits
	 * either the Alipay result Map or the String resp_code, and subscribe tells the two apart by
	 * type.
	 */
	private fun alipay(appCode: String, orderType: Int, paymentAmount: Int, callback: (Map<*, *>) -> Unit) {
		mRootView?.clickPaymentButton()
		val orderNo = ApiModel.getOrderNo(OrderNoBody(appCode, orderType, paymentAmount, "07"))
		// payV2 is called inside map, ahead of compose(SchedulerUtils.ioToMain()), so it runs
		// before that scheduler step rather than in the subscriber.
		val disposable = orderNo!!.map {
			if (it.resp_code == "0000") {
				// PayTask needs an Activity, so this path requires mRootView to be one.
				val payTask = PayTask(mRootView as Activity)

				val map = payTask.payV2(it.resp_data.signed_data, true)

				// Adds the order number to the SDK's result map so the callback receives both
				// together.
				map.put("snb_order_no", it.resp_data.snb_order_no)

				map
			} else {
				it.resp_code
			}
		}.compose(SchedulerUtils.ioToMain()).subscribe({
			mRootView?.sendRequestResult()
			if (it is String) {
				// The pair appCode "1210" with code "4002" gets a message to finish pending card
				// orders first. Any other code appears in the generic failure toast, for example
				// "(1001)".
				if (appCode == "1210" && it == "4002") {
					toast("请先处理公交卡或者上海交通卡上未完成的订单")
				} else {
					toast("订单生成失败,请稍后再试($it)")
				}
			} else if (it is Map<*, *>) {
				callback.invoke(it)
			}
		}, {
			mRootView?.sendRequestResult()
			LogUtils.e(TAG, "alipay throwable: ${it.localizedMessage}")
		})
		addSubscription(disposable)
	}

	//支付宝支付发卡
	private fun aliPayForVFC(paytype: String, instanceId: String, selectedItem: GetPriceResponse.TransportationCard, callback: (Map<*, *>) -> Unit) {
		mRootView?.clickPaymentButton()
		var observable = ApiModel.createVFCOrderForAliPay(paytype, instanceId, selectedItem)
		val disposable = observable!!.map {
			LogUtils.d(TAG, "VFCAPDUProcess-------创建开卡订单-----Success---ALiPay")
			// A null or empty list emits returnCode, which the String branch shows in the failure
			// toast.
			if (it.getAlipayOrderList() != null && it.getAlipayOrderList().size > 0) {
				val strCurOrderInfo =
						SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE + "-" + it.getAlipayOrderList().get(0).getOrderNo()
				CmSpUtils.getInstance().setCurOrderInfo(strCurOrderInfo)
				val signData: String = it.getAlipayOrderList().get(0).getSignData()
				val payTask = PayTask(mRootView as Activity)
				val map = payTask.payV2(signData, true)
				map.put("OrderNo", it.getAlipayOrderList().get(0).getOrderNo())

				map
			} else {
				it.returnCode
			}
		}.compose(SchedulerUtils.ioToMain()).subscribe({
			mRootView?.sendRequestResult()
			if (it is String) {
				toast("订单生成失败,请稍后再试($it)")
			} else if (it is Map<*, *>) {
				callback.invoke(it)
				LogUtils.d(TAG, "VFCAPDUProcess-------创建开卡订单-----Success---ALiPay--MAP:$it")
			}
		}, {
			mRootView?.sendRequestResult()
			LogUtils.e(TAG, "aliPayForVFC throwable: ${it.localizedMessage}")
		})

		addSubscription(disposable)
	}

	//微信支付下单
	private fun wechat(appCode: String, orderType: Int, paymentAmount: Int) {
		mRootView?.clickPaymentButton()
		val orderNo = ApiModel.getOrderNo(OrderNoBody(appCode, orderType, paymentAmount, "03"))
		val disposable = orderNo!!.map {
			if (it.resp_code == "0000") {
				"${it.resp_data.snb_order_no}_${it.resp_data.signed_data}"
			} else {
				// A non-numeric resp_code makes toInt throw, which ends in the error handler
				// instead of a toast.
				it.resp_code.toInt()
			}
		}.compose(SchedulerUtils.ioToMain()).subscribe({
			mRootView?.sendRequestResult()
			if (it is Int) {
				if (appCode == "1210" && it == 4002) {
					toast("请先处理公交卡或者上海交通卡上未完成的订单")
				} else {
					toast("订单生成失败,请稍后再试($it)")
				}
			} else if (it is String) {
				// Part 0 is the order number and part 1 is the signed JSON parsed as
				// WechatOrderXQ. Its fields are copied one by one into a WechatOrder for the view.
				val list = it.split("_")
				val wechatOrder = Gson().fromJson<WechatOrderXQ>(list[1], WechatOrderXQ::class.java)
				val wxOrder = WechatOrder()
				wxOrder.setAppId(wechatOrder.appid)
				wxOrder.setNonceStr(wechatOrder.noncestr)
				wxOrder.setPartnerId(wechatOrder.partnerid)
				wxOrder.setPrepayId(wechatOrder.prepayid)
				wxOrder.setSign(wechatOrder.sign)
				wxOrder.setTimeStamp(wechatOrder.timestamp)
				mRootView?.getWechatOrder(list[0], wxOrder)
			}
		}, {
			mRootView?.sendRequestResult()
			LogUtils.e(TAG, "throwable: ${it.localizedMessage}")
		})
		addSubscription(disposable)
	}

	/**
	 * Dialog item 1 goes to alipay and item 2 to WeChat; any other value does nothing. In
	 * non-debug builds, an appCode equal to the one derived from SHT_MOC_AID shows a "not yet
	 * open" toast instead of a WeChat order.
	 */
	override fun showPaymentDialog(appCode: String, orderType: Int, paymentAmount: Int, callback: (Map<*, *>) -> Unit) {
		val selectPaymentDialog = SelectPaymentDialog(mRootView as Activity)
		selectPaymentDialog.setDialogItemClickListener { which ->
			if (which == 1) {
				alipay(appCode, orderType, paymentAmount, callback)
			} else if (which == 2) {
				if (BuildConfig.BUILD_TYPE != "debug" && appCode == ResTool.getAppCodeByInstanceId(SeConstants.SHT_MOC_AID)) {
					toast("微信支付申请中,请等待后期开放...")
				} else {
					// An IWXAPI is created with no app id, only to check whether WeChat is
					// installed.
					val api: IWXAPI = WXAPIFactory.createWXAPI(WalletApplication.context, null)
					if (api.isWXAppInstalled) {
						wechat(appCode, orderType, paymentAmount)
					} else {
						toast("请先安装微信")
					}
				}
			}
		}
		selectPaymentDialog.show()
	}
	/**
	 * 获取支付订单
	 * which:1-支付宝 2-微信支付
	 */
	override fun showVFCPaymentDialog(instanceId: String, selectedItem: GetPriceResponse.TransportationCard, callback: (Map<*, *>) -> Unit) {
		// Unlike showPaymentDialog, this has no build-type gate, and the WeChat result goes to the
		// view through vfcCreateOrder rather than to the callback.
		val selectPaymentDialog = SelectPaymentDialog(mRootView as Activity)
		selectPaymentDialog.setDialogItemClickListener { which ->
			if (which == 1) {
				aliPayForVFC(SeConstants.VFC_PAYTYPE_ALIPAY, instanceId, selectedItem, callback)
			} else if (which == 2) {
				val api: IWXAPI = WXAPIFactory.createWXAPI(WalletApplication.context, null)
				if (api.isWXAppInstalled) {
					vfcCreateOrder(SeConstants.VFC_PAYTYPE_WECHAT, instanceId, selectedItem)
				} else {
					toast("请先安装微信")
				}
			}
		}
		selectPaymentDialog.show()
	}
	// 微信支付发卡接口
	private fun vfcCreateOrder(payType: String, instanceId: String, selectedItem: GetPriceResponse.TransportationCard) {
		mRootView?.clickPaymentButton()
		// An order counts only when isSPResponseSuccess holds and the WeChat list is non-empty.
		// Otherwise the view gets only sendRequestResult, with no toast. The saved order info uses
		// the entry's requestId, not an order number.
		val disposable = ApiModel.createVFCOrder(payType, instanceId, selectedItem)
			.subscribe({
				mRootView?.sendRequestResult()
				if (CommonUtils.isSPResponseSuccess(it)) {
					LogUtils.d("VFCAPDUProcess-------创建开卡订单-----Success")
					if (it.getWechatOrderList() != null && it.getWechatOrderList().size > 0) {
						val strCurOrderInfo =
								SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE + "-" + it.getWechatOrderList().get(0)
										.getRequestId()
						CmSpUtils.getInstance().setCurOrderInfo(strCurOrderInfo)
						mRootView?.getVFCWechatOrder(it.getWechatOrderList().get(0))
					}
				}
			}, {
				mRootView?.sendRequestResult()
				LogUtils.e(TAG, "vfc创建开卡订单的throwable: ${it.localizedMessage}")
				toast("创建开卡订单失败！")
			})
		addSubscription(disposable)
	}

	//异常订单查询
    fun queryVFCOrders(instanceId:String, queryType: String, vfcOrderNo: String) {
        // A non-empty order list goes to showVFCOrders and an empty one does nothing. A
        // NullPointerException in the handler, such as from a null order list, shows a
        // contact-support toast. Request errors are only printed and logged, and the payment
        // button state is not touched.
        val disposable = ApiModel.queryOrders(instanceId, queryType, vfcOrderNo)
            .subscribe({
                try {
                    if (it.getOrderList().size != 0) {
                        mRootView?.showVFCOrders(it)
                    }
                } catch (e: NullPointerException) {
                    toast("异常错误，请联系客服")
                }
            }, {
                it.printStackTrace()
                LogUtils.d(TAG, "VFCAPDUProcess-------查询异常订单----queryType:$queryType---Fail---Msg:${it.localizedMessage}")
            })
        addSubscription(disposable)
    }

	/**
	 * Mirrors aliPayForVFC, but the order comes from createVFCRechargeOrderForAliPay with cardNo,
	 * amountRecharge and denomination. It stores the same ORDER_TYPE_ISSUE_AND_RECHARGE prefix
	 * with the order number.
	 */
	private fun aliPayForVFCRecharge(paytype: String, instanceId: String,cardNo: String,amountRecharge: String,denomination: String, callback: (Map<*, *>) -> Unit) {
		mRootView?.clickPaymentButton()
		var observable = ApiModel.createVFCRechargeOrderForAliPay(paytype, instanceId,cardNo,amountRecharge,denomination)
		val disposable = observable!!.map {
			LogUtils.d(TAG, "VFCAPDUProcess-------创建开卡订单-----Success---ALiPay2")
			if (it.getAlipayOrderList() != null && it.getAlipayOrderList().size > 0) {
				val strCurOrderInfo =
						SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE + "-" + it.getAlipayOrderList().get(0).getOrderNo()
				CmSpUtils.getInstance().setCurOrderInfo(strCurOrderInfo)
				val signData: String = it.getAlipayOrderList().get(0).getSignData()
				val payTask = PayTask(mRootView as Activity)
				val map = payTask.payV2(signData, true)
				map.put("OrderNo", it.getAlipayOrderList().get(0).getOrderNo())
				map
			} else {
				it.returnCode
			}
		}.compose(SchedulerUtils.ioToMain()).subscribe({
			mRootView?.sendRequestResult()
			if (it is String) {
				toast("订单生成失败,请稍后再试($it)")
			} else if (it is Map<*, *>) {
				callback.invoke(it)
				LogUtils.d("VFCAPDUProcess-------创建开卡订单-----Success---ALiPay2--MAP:$it")
			}
		}, {
			mRootView?.sendRequestResult()
			LogUtils.e(TAG, "throwable: ${it.localizedMessage}")
		})
		addSubscription(disposable)
	}

	/**
	 * Item 1 runs the recharge Alipay path with the callback. Item 2 checks that WeChat is
	 * installed, then creates a recharge order whose result goes to getVFCWechatOrder.
	 */
	override fun showVFCRechargeDialog(instanceId: String, cardNo: String, amountRecharge: String, denomination: String, callback: (Map<*, *>) -> Unit) {
		val selectPaymentDialog = SelectPaymentDialog(mRootView as Activity)
		selectPaymentDialog.setDialogItemClickListener { which ->
			if (which == 1) {
				aliPayForVFCRecharge(SeConstants.VFC_PAYTYPE_ALIPAY, instanceId, cardNo,amountRecharge,denomination, callback)
			} else if (which == 2) {
				val api: IWXAPI = WXAPIFactory.createWXAPI(WalletApplication.context, null)
				if (api.isWXAppInstalled) {
					vfcCreateRechargeOrder(SeConstants.VFC_PAYTYPE_WECHAT, instanceId, cardNo,amountRecharge,denomination)
				} else {
					toast("请先安装微信")
				}
			}
		}
		selectPaymentDialog.show()
	}

	// vfc创建微信支付订单
	private fun vfcCreateRechargeOrder(payType: String, instanceId: String, cardNo: String, amountRecharge: String, denomination: String) {
		mRootView?.clickPaymentButton()
		// Mirrors vfcCreateOrder: it needs isSPResponseSuccess and a non-empty WeChat list, and
		// stores requestId under ORDER_TYPE_ISSUE_AND_RECHARGE. A request error shows a
		// recharge-failure toast.
		val disposable = ApiModel.createVFCRechargeOrder(payType, instanceId, cardNo,amountRecharge,denomination)
			.subscribe({
				mRootView?.sendRequestResult()
				if (CommonUtils.isSPResponseSuccess(it)) {
					LogUtils.d("VFCAPDUProcess-------创建充值订单-----Success")
					if (it.getWechatOrderList() != null && it.getWechatOrderList().size > 0) {
						val strCurOrderInfo =
								SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE + "-" + it.getWechatOrderList()
										.get(0).getRequestId()
						CmSpUtils.getInstance().setCurOrderInfo(strCurOrderInfo)
						mRootView?.getVFCWechatOrder(it.getWechatOrderList().get(0))
					}
				}
			}, {
				mRootView?.sendRequestResult()
				LogUtils.e(TAG, "vfc创建充值订单的throwable: ${it.localizedMessage}")
				toast("创建充值订单失败!")
			})
		addSubscription(disposable)
	}
	//申请退款
	fun refund(snbOrderNo: String) {
		// Only "0000" shows the refund-accepted toast. Other codes and request errors are only
		// logged, so the user sees no message.
		val disposable = ApiModel.refund(snbOrderNo).subscribe({
			if (it.resp_code == "0000") {
				toast("申请退款成功,请耐心等待退款;也可继续充值")
			} else {
				LogUtils.d(TAG, "xueqiu refund is failed: code = ${it.resp_code}, msg = ${it.resp_msg}")
			}
		}, {
			LogUtils.e(TAG, "refund throwable: ${it.localizedMessage}")
		})
		addSubscription(disposable)
	}
}
