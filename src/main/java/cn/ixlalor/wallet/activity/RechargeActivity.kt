/*
 * Shows a grid of top-up amounts for one card applet, records the user's choice and starts a
 * payment for it, then leaves for a progress screen. The applet ID from the launching intent
 * decides between two paths. For VFC cards the prices come straight from a Retrofit call. Other
 * cards get their amounts from IssueCardPresenter, which also looks up any unfinished order.
 * Payment runs either through a presenter dialog whose callback reports a result code, or through
 * the WeChat SDK, whose outcome arrives as a broadcast. On return to the screen, onRestart asks
 * about pending orders again.
 */
package cn.ixlalor.wallet.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import cn.ixlalor.wallet.AppTrackerHelper
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.adapter.AmountListAdapter
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.model.GetPriceRequest
import cn.ixlalor.wallet.activity.model.GetPriceResponse
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.activity.model.WechatOrder
import cn.ixlalor.wallet.activity.mvp.IssueCardContract
import cn.ixlalor.wallet.activity.mvp.IssueCardPresenter
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.api.net.RetrofitManager
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.NetworkUtil
import cn.ixlalor.wallet.utils.decoration.ChargeDecoration
import cn.ixlalor.wallet.utils.ext.toast

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_recharge.*

import retrofit2.Call
import retrofit2.Response

class RechargeActivity : BaseActivity(), IssueCardContract.View, CommonAdapter.OnItemClickListener {

    /**
     * Last VFC price list; onItemClick indexes its rechargeCardList by grid position, which
     * matches because amountList is filled in the same order.
     */
    var getPriceResponse: GetPriceResponse? = null

    /**
     * True from getWechatOrder until a result is handled; showFailOrderTip and onRestart read it
     * to tell whether the user is coming back from a non-VFC WeChat payment.
     */
    private var mIsStartWechat = false

    private var TAG = "RechargeActivity"

    private var mAppId = ""

    /**
     * Guards btnOpen: clickPaymentButton greys it out only while this is true, and
     * sendRequestResult makes it clickable and sets this true again.
     */
    private var mIsSendRequest = true

    /**
     * Applet ID from the intent; it picks the VFC or other path and keys the stored fail order in
     * ConfigTool.
     */
    private var instanceId = ""
    /**
     * Order number the broadcast receiver passes to toProcessPage for non-VFC WeChat payments.
     */
    private var wechatOrderNo = ""
    private var actionType = ""
    private var cardNo: String? = ""

    /**
     * Reached after onRestart's queryVFCOrders. Only the first order is read. Status 900, 802 or
     * 803 leads to the VFC progress page; any other status keeps the user here.
     */
    override fun showVFCOrders(response: QueryOrderResponse) {
        LogUtils.d("VFCAPDUProcess-------OnRestart查询异常订单-----Success---recharge---response:${response}")
        if (response.orderList[0].status == "900" || response.orderList[0].status == "802" || response.orderList[0].status == "803") {
            toVfcProcessPage()
        }
    }

    /**
     * Undoes clickPaymentButton once the presenter reports the request has finished.
     */
    override fun sendRequestResult() {
        mIsSendRequest = true
        btnOpen.isClickable = true
        btnOpen.background = getDrawable(R.drawable.button_circle_shape)
    }

    override fun clickPaymentButton() {
        if (mIsSendRequest) {
            btnOpen.isClickable = false
            btnOpen.background = getDrawable(R.drawable.button_circle_gray_shape)
            mIsSendRequest = false
        }
    }

    /**
     * Has three branches. Coming back from WeChat with resp_code 0000 and status 1001, 1002, 1006
     * or 1007 opens the progress page; other statuses only clear the flag. For the two SHT
     * applets, status 1006 triggers a refund. Anything else shows the fail-order dialog.
     */
    override fun showFailOrderTip(responseData: OrderResult) {
        LogUtils.d(TAG, "showFailOrderTip: $responseData")
        if (mIsStartWechat) {
            mIsStartWechat = false
            if (responseData.resp_code == "0000") {
                when (responseData.resp_data.order_status) {
                    "1001" -> {
                        toProcessPage(responseData.resp_data.snb_order_no)
                    }
                    "1002" -> {
                        toProcessPage(responseData.resp_data.snb_order_no)
                    }
                    "1006" -> {
                        toProcessPage(responseData.resp_data.snb_order_no)
                    }
                    "1007" -> {
                        toProcessPage(responseData.resp_data.snb_order_no)
                    }
                }
            }
        } else if ((instanceId == SeConstants.SHT_MOC_AID || instanceId == SeConstants.SHT_AID) && responseData.resp_code == "0000" && responseData.resp_data.order_status == "1006") {
            mPresenter.refund(responseData.resp_data.snb_order_no)
            // Clearing the stored order means later start calls query the remote side instead of
            // this order.
            ConfigTool.setFailOrder("", instanceId)
        } else {
            DialogTool.requestFailOrderDialog(responseData, this, instanceId, "topup")
        }
    }

    /**
     * Created on first use, which is the init block's attachView call during construction.
     */
    private val mPresenter: IssueCardPresenter by lazy { IssueCardPresenter() }


    /**
     * Besides giving the title, stores the three intent extras every other method relies on.
     * cardNo may be null; onTopupCardClick checks it.
     */
    override fun initTitle(): CharSequence {
        instanceId = intent.getStringExtra("instanceId")
        actionType = intent.getStringExtra("actionType")
        cardNo = intent.getStringExtra("cardNo")
        return getText(R.string.title_activity_recharge)
    }

    override fun layoutId(): Int {
        return R.layout.activity_recharge
    }

    /**
     * The receiver registered here is unregistered in onDestroy, so both use the same
     * payResultReceiver object.
     */
    override fun initData() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("cn.ixlalor.wallet.payresult")
        registerReceiver(payResultReceiver, intentFilter)
    }

    override fun initView() {
        // Three amounts per row.
        gvAmount.layoutManager = GridLayoutManager(this, 3)
        gvAmount.addItemDecoration(ChargeDecoration())
    }

    override fun updateIssueCardAmount(amount: String) {
    }

    /**
     * VFC cards fetch their prices directly. For other cards the presenter loads amounts, which
     * arrive in updateRechargeAmount. It also looks up an unfinished order: by the locally stored
     * number if one exists, otherwise remotely by applet ID and app code.
     */
    override fun start() {
        if (ResTool.isVfcAid(instanceId)) {
            // VFC 公交卡
            queryVFCPrice()
        } else {
            mPresenter.getTransactionAmount(ResTool.getAppCodeByInstanceId(instanceId), 2)
            if (ConfigTool.getFailOrder(instanceId) != "") {
                mPresenter.getFailOrder(ConfigTool.getFailOrder(instanceId))
            } else {
                mPresenter.getRemoteFailOrder(instanceId, ResTool.getAppCodeByInstanceId(instanceId))
            }
        }
    }

    /**
     * VFC 公交卡：获取充值面额并显示
     **/
    private fun queryVFCPrice() {
        RetrofitManager.service_vfc.getIssueAndRechargePrice(buildGetPriceRequest()).enqueue(object : retrofit2.Callback<GetPriceResponse> {
            override fun onResponse(call: Call<GetPriceResponse>, response: Response<GetPriceResponse>) {
                // an HTTP error has no body: no amounts are shown, as when the request fails
                getPriceResponse = response.body() ?: return
                // Replaces the default entries in the same list object that the lazy adapter was
                // built on, so setting the adapter afterwards shows the fetched prices.
                amountList.clear()
                getPriceResponse!!.rechargeCardList.forEach {
                    // Each denomination is scaled by 100 and kept as text; a denomination of 50
                    // becomes "5000".
                    amountList.add((it.denomination.toString().toLong() * 100).toString())
                }
                gvAmount.adapter = amountAdapter
                amountAdapter.setOnItemClickListener(this@RechargeActivity)
            }

            override fun onFailure(call: Call<GetPriceResponse>, t: Throwable) {
                // On failure only the stack trace is printed; the grid gets no adapter, so no
                // amounts appear.
                t.printStackTrace()
            }
        })
    }

    private fun buildGetPriceRequest(): GetPriceRequest {
        val getPriceRequest = GetPriceRequest()
        getPriceRequest.command = SeConstants.CMD_QUERY_AMOUNT
        getPriceRequest.caller = SeConstants.DEFAULT_CALLER
        getPriceRequest.spid = SeConstants.DEFAULT_SPID
        getPriceRequest.issuerid = ResTool.getIssuerid(instanceId)
        getPriceRequest.deviceModel = ResTool.getVFCMobileVersion()
        getPriceRequest.cplc = ConfigTool.getCplc()
        getPriceRequest.appletAid = instanceId
        getPriceRequest.flag = SeConstants.GET_PRICE_RECHARGE
        getPriceRequest.seChipManuFacturer = CommonUtils.getSETypeByCPLC(ConfigTool.getCplc())
        // Only the fields set before this call can be seen by getSignedString; signType is set
        // after it.
        getPriceRequest.sign = CommonUtils.getSignedString(SeConstants.STR_VFC_KEY, getPriceRequest)
        getPriceRequest.signType = SeConstants.DEFAULT_SIGN_TYPE
        CommonUtils.logJson(null, getPriceRequest)
        return getPriceRequest
    }

    /**
     * Stores the app ID in mAppId, which the broadcast receiver requires to be non-empty. The
     * payment outcome arrives later through the pay-result broadcast, not from sendReq.
     */
    private fun startWechatPay(wxPayBean: WechatOrder) {
        val msgApi = WXAPIFactory.createWXAPI(WalletApplication.context, wxPayBean.appId)
        msgApi.registerApp(wxPayBean.appId)
        mAppId = wxPayBean.appId
        val request = PayReq()
        request.appId = wxPayBean.appId
        request.partnerId = wxPayBean.partnerId
        request.prepayId = wxPayBean.prepayId
        request.packageValue = "Sign=WXPay"
        request.nonceStr = wxPayBean.nonceStr
        request.timeStamp = wxPayBean.timeStamp
        request.sign = wxPayBean.sign
        msgApi.sendReq(request)
    }

    /**
     * Sends a tracking event, closes this screen and opens VfcProcessActivity with the applet ID
     * and action type.
     */
    fun toVfcProcessPage() {
        AppTrackerHelper.sendEvent(AppTrackerHelper.trans_type, instanceId)
        val intent = Intent(this, VfcProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("actionType", actionType)
        this.finish()
        startActivity(intent)
    }

    /**
     * Created with the activity, so one object serves both registerReceiver and
     * unregisterReceiver.
     */
    val payResultReceiver = PayResultReceiver()

    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive before any WeChat payment has started (mAppId still empty)
            // are only logged.
            if (intent != null && mAppId != "") {
                LogUtils.e(TAG, "收到微信支付广播: $mAppId")
                // A match with this fixed app ID is handled as a VFC payment. Any other ID is
                // treated as a non-VFC order: the stored fail order and the flag are cleared, then
                // wechatOrderNo is opened.
                if (mAppId == "YOUR_WECHAT_APP_ID") {
                    toVfcProcessPage()
                } else {
                    ConfigTool.setFailOrder("", instanceId)
                    mIsStartWechat = false
                    if (wechatOrderNo != "") {
                        toProcessPage(wechatOrderNo)
                    } else {
                        LogUtils.e(TAG,"error: 雪球微信支付订单号为空,请检查")
                    }
                }
            } else {
                LogUtils.e(TAG, "AppId is null，please check it!")
            }

        }
    }


    /**
     * Checks run in this order: repeated click, network, phone verification for BJ apps, chosen
     * amount; the first failing check stops the payment.
     */
    fun onTopupCardClick(view: View) {
        if (isFastClick()) {
            return
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogTool.showNetError()
            return
        }
        if (!ConfigTool.isPhoneVerify() && ConfigTool.isBJApp(instanceId)) {
            startActivity(Intent(this, PhoneVerifyActivity::class.java))
            return
        }

        // 确认用户是否选择充值金额
        if (amountAdapter.getCheckedItemAmount() == null) {
            getString(R.string.please_choose_cash).toast(this)
            return
        }
        if (ResTool.isVfcAid(instanceId)) {
            // VFC 公交卡
            if (cardNo != null && cardNo != ""){
                // Uses amountRecharge and denomination stored by onItemClick. Result 4000 or 6001
                // shows an error toast, 6002 a cancel toast, 9000 the VFC progress page; other
                // codes do nothing.
                mPresenter.showVFCRechargeDialog(instanceId, cardNo!!, amountRecharge, denomination) { map: Map<*, *> ->
                    val result = map["resultStatus"]
                    if (result == "4000" || result == "6001") {
                        getString(R.string.pay_exception).toast()
                    } else if (result == "6002") {
                        "操作取消".toast()
                    } else if (result == "9000") {
                        toVfcProcessPage()
                    }
                }
            }else{
                LogUtils.d(TAG,"vfc cardNo is null")
            }
        } else {
            // The amount text loses its dot before parsing, so "50.00" becomes 5000, while "50"
            // would become 50.
            mPresenter.showPaymentDialog(ResTool.getAppCodeByInstanceId(instanceId), 2, rechargeAmount.replace(".", "").toInt())
            { map: Map<*, *> ->
                val result = map["resultStatus"]
                // The cast runs before the result is checked, so every callback map must carry
                // snb_order_no, cancelled ones included.
                val snbOrderNo = map["snb_order_no"] as String
                if (result == "4000" || result == "6001") {
                    getString(R.string.pay_exception).toast()
                } else if (result == "6002") {
                    "操作取消".toast()
                } else if (result == "9000") {
                    toProcessPage(snbOrderNo)
                }
            }
        }
    }

    /**
     * The order number is kept both in the field, for the receiver, and in ConfigTool, for lookups
     * in start and onRestart. The flag is set only after WeChat has been called.
     */
    override fun getWechatOrder(orderNo: String, wXPayBean: WechatOrder) {
        LogUtils.d(TAG, "雪球wechat order appId: " + wXPayBean.appId + ", orderNo: " + orderNo)
        wechatOrderNo = orderNo
        startWechatPay(wXPayBean)
        ConfigTool.setFailOrder(orderNo, instanceId)
        mIsStartWechat = true
    }

    /**
     * Keeps requestId for onRestart's queryVFCOrders. It sets neither mIsStartWechat nor a stored
     * fail order, so VFC recovery relies only on onRestart.
     */
    override fun getVFCWechatOrder(wxPayBean: WechatOrder) {
        LogUtils.d(TAG, "vfc recharge wechat order appId: " + wxPayBean.appId + ", orderNo: " + wxPayBean.requestId)
        vfcOrderNo = wxPayBean.requestId
        startWechatPay(wxPayBean)
    }

    /**
     * Both paths mark the tapped cell and strip the currency sign, so "¥50.00" becomes "50.00".
     * The VFC path also records the price entry at the same position, which requires
     * getPriceResponse to be loaded.
     */
    override fun onItemClick(holder: ViewHolder, obj: Any?, position: Int) {
        if (ResTool.isVfcAid(instanceId)) {
            amountRecharge = getPriceResponse!!.rechargeCardList[position].amountRecharge
            denomination = getPriceResponse!!.rechargeCardList[position].denomination
            amountAdapter.updateCheckedAmount(holder)
            rechargeAmount = amountAdapter.getCheckedItemAmount()!!.replace("¥", "")
        } else {
            amountAdapter.updateCheckedAmount(holder)
            rechargeAmount = amountAdapter.getCheckedItemAmount()!!.replace("¥", "")
        }
    }

    /**
     * Tracks a recharge event, closes this screen and opens ProcessActivity with the order number,
     * applet ID and action type.
     */
    private fun toProcessPage(orderNo: String) {
        LogUtils.d(TAG, "toProcessPage orderNo: $orderNo")
        AppTrackerHelper.sendEvent(AppTrackerHelper.recharge, instanceId)
        val intent = Intent(this, ProcessActivity::class.java)
        intent.putExtra("instanceId", instanceId)
        intent.putExtra("snb_order_no", orderNo)
        intent.putExtra("actionType", actionType)
        this.finish()
        startActivity(intent)
    }

    /**
     * Swaps in the presenter's list, reattaches the adapter and listener, then redraws.
     */
    override fun updateRechargeAmount(mData: List<String>) {
        amountAdapter.mData = mData
        gvAmount.adapter = amountAdapter
        amountAdapter.setOnItemClickListener(this)
        amountAdapter.notifyDataSetChanged()
    }

    override fun showError(msg: String?) {

    }

    /**
     * Detaches the presenter and unregisters the receiver before the base class tears down; this
     * pairs with the init block and initData.
     */
    override fun onDestroy() {
        mPresenter.detachView()
        unregisterReceiver(payResultReceiver)
        super.onDestroy()
    }

    /**
     * Default amounts, shown only until a price list replaces them.
     */
    var amountList: MutableList<String> = mutableListOf("5000", "10000", "20000", "30000")
    private val amountAdapter by lazy { AmountListAdapter(this, amountList, R.layout.item_amount) }

    /**
     * Runs at construction, before any lifecycle callback, so the presenter has its view when
     * start calls it.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * Empty until getVFCWechatOrder runs; onRestart sends it as it is either way.
     */
    var vfcOrderNo: String = ""
    /**
     * Selected amount text without the currency sign; it is parsed in onTopupCardClick.
     */
    private var rechargeAmount: String = ""
    private var amountRecharge: String = ""
    private var denomination: String = ""

    /**
     * VFC cards always query pending orders with "0" and vfcOrderNo. Other cards repeat start's
     * fail-order lookup, but only when returning from WeChat.
     */
    override fun onRestart() {
        super.onRestart()
        if (ResTool.isVfcAid(instanceId)) {
            LogUtils.d("VFCAPDUProcess-------OnRestart查询异常订单-----Start---recharge")
            mPresenter.queryVFCOrders(instanceId,"0", vfcOrderNo)
        } else {
            if (mIsStartWechat) {
                LogUtils.d("xueqiu-------OnRestart查询异常订单------recharge")
                if (ConfigTool.getFailOrder(instanceId) != "") {
                    mPresenter.getFailOrder(ConfigTool.getFailOrder(instanceId))
                } else {
                    mPresenter.getRemoteFailOrder(instanceId, ResTool.getAppCodeByInstanceId(instanceId))
                }
            }
        }
    }

    override fun getTotalAmount(): String {
        return ""
    }

    override fun handlerRxEvent(any: Any) {
    }
}
