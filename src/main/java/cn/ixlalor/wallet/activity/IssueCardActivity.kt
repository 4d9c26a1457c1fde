/*
 * Runs the screen where a user issues a transit card by paying an opening fee plus a chosen top-up
 * amount, then hands off to a processing screen. initTitle fixes instanceId and appCode, which
 * decide whether the VFC path (direct Retrofit price query, VFC order checks) or the presenter
 * path (fail-order recovery, amounts through updateIssueCardAmount and updateRechargeAmount) is
 * used. Choosing a grid item fills rechargeAmount and totalAmount, and onIssueCardClick validates
 * them before opening a payment dialog. A WeChat payment is tracked through mAppId, wechatOrderNo,
 * vfcOrderNo and mIsStartWechat, and then resolved either by PayResultReceiver's broadcast or by
 * the order query in onRestart.
 */
package cn.ixlalor.wallet.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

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
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.MathUtils
import cn.ixlalor.wallet.utils.decoration.ChargeDecoration
import cn.ixlalor.wallet.utils.ext.end2
import cn.ixlalor.wallet.utils.ext.toast

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_issue_card.*

import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response

/**
 * Serves as the presenter's view and as the click listener for the amount grid's items.
 */
class IssueCardActivity : BaseActivity(), IssueCardContract.View, CommonAdapter.OnItemClickListener {
    /**
     * With a WeChat payment pending and resp_code "0000", clears the pending flag and opens the
     * process page only for statuses 1001, 1002, 1006 or 1007; other statuses do nothing else.
     * With no payment pending, it shows the fail-order dialog.
     */
    override fun showFailOrderTip(orderResult: OrderResult) {
        if (mIsStartWechat) {
            if (orderResult.resp_code == "0000") {
                mIsStartWechat = false
                if (orderResult.resp_data.order_status == "1001") {
                    toProcessPage(orderResult.resp_data.snb_order_no)
                } else if (orderResult.resp_data.order_status == "1002") {
                    toProcessPage(orderResult.resp_data.snb_order_no)
                } else if (orderResult.resp_data.order_status == "1006") {
                    toProcessPage(orderResult.resp_data.snb_order_no)
                } else if (orderResult.resp_data.order_status == "1007") {
                    toProcessPage(orderResult.resp_data.snb_order_no)
                }
            }
        } else {
            DialogTool.requestFailOrderDialog(orderResult, this, instanceId, "issueTopup")
        }
    }

    private var TAG = "IssueCardActivity"

    private val mPresenter: IssueCardPresenter by lazy {
        IssueCardPresenter()
    }

    /**
     * The view is attached during construction, so the presenter is bound before any lifecycle
     * callback runs; onDestroy detaches it.
     */
    init {
        mPresenter.attachView(this)
    }

    /**
     * Card applet id set in initTitle; every VFC-versus-presenter branch below depends on it.
     */
    private var instanceId = ""

    /**
     * Initial amounts the adapter is built from; queryVFCPrice clears and refills this list.
     */
    var amountList = mutableListOf("5000", "10000", "20000", "30000")

    /**
     * Holds the last VFC price body, assigned even when the response is not a success; onItemClick
     * indexes it by grid position.
     */
    var amountData: GetPriceResponse? = null

    private var appCode: String? = null

    /**
     * Set false in start and true in onRestart, so showVFCOrders knows whether to show a dialog or
     * forward automatically.
     */
    private var isRestart = false

    /**
     * True after a non-VFC WeChat order is launched; it gates onRestart's fail-order query and the
     * branch taken in showFailOrderTip.
     */
    private var mIsStartWechat = false

    private val payResultReceiver = PayResultReceiver()

    private var wechatOrderNo = ""

    /**
     * Set by startWechatPay; PayResultReceiver ignores every broadcast while this is empty.
     */
    private var mAppId = ""

    /**
     * Request id of the last VFC WeChat order, sent with each queryVFCOrders call; it is empty on
     * the first start.
     */
    private var vfcOrderNo = ""

    /**
     * Lets clickPaymentButton disable the button only once until sendRequestResult re-enables it.
     */
    private var mIsSendRequest = true

    /**
     * VFC only: filled by onItemClick and required non-null by onIssueCardClick.
     */
    private var mSelectedItem: GetPriceResponse.TransportationCard? = null

    private val amountAdapter: AmountListAdapter by lazy {
        AmountListAdapter(this, amountList, R.layout.item_amount)
    }

    /**
     * A deep link containing both type=BMAC and action=issue forwards to CardListActivity and
     * closes this screen. With no data, instanceId comes from the extra and is saved in CmSpUtils.
     * The title is the card name for instanceId.
     */
    override fun initTitle(): CharSequence {
        intent.data?.toString()?.let {
            if (it.isNotEmpty() && it.contains("type=BMAC") && it.contains("action=issue")) {
                startActivity(Intent(this, CardListActivity::class.java))
                instanceId = SeConstants.BJ_AID
                finish()
            }
        } ?: let {
            instanceId = intent.getStringExtra("instanceId")
            CmSpUtils.getInstance().setInstanceId(instanceId)
        }

        instanceId.let { return ResTool.getCardNameById(it, this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(payResultReceiver)
    }

    override fun initData() {
        // Listens for the pay-result action broadcast after a WeChat payment.
        val filter = IntentFilter("cn.ixlalor.wallet.payresult")
        registerReceiver(payResultReceiver, filter)

        gvAmount.layoutManager = GridLayoutManager(this@IssueCardActivity, 3)
        gvAmount.addItemDecoration(ChargeDecoration())

        // BJ apps need a verified phone first; request code 0 is handled in onActivityResult.
        if (!ConfigTool.isPhoneVerify() && ConfigTool.isBJApp(instanceId)) {
            //先验证手机号
            startActivityForResult(Intent(this@IssueCardActivity, PhoneVerifyActivity::class.java), 0)
        }

        // appCode is read only for LNT cards; elsewhere it stays null and callers fall back to
        // ResTool.getAppCodeByInstanceId.
        if (ConfigTool.isLNTCard(instanceId)) {
            appCode = intent.getStringExtra("appCode")
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_issue_card
    }

    override fun initView() {
        ivCard.setForeground(ResTool.getCardImageById(instanceId, this, appCode))

        // Colours the span from 《 through the matching 》 inclusive, so the text must contain 《
        // before 》 for the bounds to be valid.
        var str = tvAgree.text.toString()
        var sp = SpannableStringBuilder(str)
        sp.setSpan(
                ForegroundColorSpan(Color.BLUE),
                str.indexOf("《"),
                str.indexOf("》") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvAgree.text = sp
        tvAgree.setOnClickListener {
            startActivity(Intent(this@IssueCardActivity, LicenseActivity::class.java))
        }

        // The extra tip is shown only for the two QDT ids.
        if (instanceId == SeConstants.QDT_AID || instanceId == SeConstants.QDT_MOT_AID) {
            tvIssueCardTip.visibility = View.VISIBLE
        }
    }

    /**
     * The VFC path queries abnormal orders with flag "1" and loads prices directly. Other cards
     * first try a locally saved fail order, then a remote lookup, and then request amounts with
     * type 3 through the presenter.
     */
    override fun start() {
        if (ResTool.isVfcAid(instanceId)) {
            isRestart = false
            LogUtils.d(TAG, "VFCAPDUProcess-------查询异常订单-----Start")
            mPresenter.queryVFCOrders(instanceId, "1", vfcOrderNo)
            queryVFCPrice()
        } else {
            if (ConfigTool.getFailOrder(instanceId) != "") {
                mPresenter.getFailOrder(ConfigTool.getFailOrder(instanceId))
            } else {
                mPresenter.getRemoteFailOrder(instanceId, appCode)
            }

            mPresenter.getTransactionAmount(appCode ?: ResTool.getAppCodeByInstanceId(instanceId), 3)
        }
    }


    fun showDialog(response: QueryOrderResponse) {
        DialogTool.requestVFCFailOrderDialog(response, this, instanceId, "issueTopup")
    }

    /**
     * VFC 查询金额
     */
    private fun queryVFCPrice() {
        // The call is asynchronous, so the UI fields are updated later, inside the callback.
        RetrofitManager.service_vfc
                .getIssueAndRechargePrice(buildGetPriceRequest())
                .enqueue(object : Callback<GetPriceResponse> {
                    override fun onResponse(call: Call<GetPriceResponse>, response: Response<GetPriceResponse>) {

                        val priceResponse = response.body()
                        amountData = response.body()
                        try {
                            // On a non-success response the fee, total and grid stay as they were.
                            if (CommonUtils.isSPResponseSuccess(priceResponse)) {
                                LogUtils.d(TAG, "VFCAPDUProcess-------查询金额-----Success")
                                // The first card entry supplies both the opening fee and the
                                // initial total.
                                tvOpenCardFee.text = "¥" + priceResponse!!.transportationCardList.get(0).priceEnroll
                                tvTotal.text = "¥" + priceResponse.transportationCardList.get(0).priceEnroll
                                issueCardAmount = priceResponse.transportationCardList.get(0).priceEnroll
                                amountList.clear()
                                for (card in priceResponse.transportationCardList) {
                                    LogUtils.d(TAG, "VFCAPDUProcess-------查询金额-----AmountList:" + card.priceRecharge.toString())
                                    // Scales each recharge price by 100 as a string, for example
                                    // 50 becomes "5000", which matches the units of the default
                                    // list.
                                    amountList.add((card.priceRecharge.toString().toLong() * 100).toString())
                                }

                                // The adapter is attached only after the list has been refilled,
                                // so the grid never shows the default amounts in VFC mode.
                                gvAmount.adapter = amountAdapter
                                amountAdapter.setOnItemClickListener(this@IssueCardActivity)
                            }
                        } catch (e: NullPointerException) {
                            toast("异常错误，请联系客服")
                        }

                    }

                    override fun onFailure(call: Call<GetPriceResponse>, t: Throwable) {
                        LogUtils.d(TAG, "VFCAPDUProcess-------查询金额-----Fail----Msg:" + t.message)
                        CommonUtils.showToast(this@IssueCardActivity, "查询开卡金额失败！")
                        t.printStackTrace()
                    }
                })
    }

    private fun startWechatPay(wxPayBean: WechatOrder) {
        // mAppId is recorded so PayResultReceiver can tell VFC payments from the others; the fixed
        // "Sign=WXPay" package value is the WeChat SDK's app-pay convention.
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(WalletApplication.getContext(), wxPayBean.appId)
        // 将appId注册到微信中
        iwxapi.registerApp(wxPayBean.appId)
        mAppId = wxPayBean.appId
        val payRequest: PayReq = PayReq()
        payRequest.appId = wxPayBean.appId
        payRequest.partnerId = wxPayBean.partnerId
        payRequest.prepayId = wxPayBean.prepayId
        payRequest.packageValue = "Sign=WXPay"
        payRequest.nonceStr = wxPayBean.nonceStr
        payRequest.timeStamp = wxPayBean.timeStamp
        payRequest.sign = wxPayBean.sign
        iwxapi.sendReq(payRequest)
    }

    /**
     * Builds the VFC price query. The signature is computed from req after all query fields are
     * set, so any field assigned after the getSignedString call is not part of it.
     */
    private fun buildGetPriceRequest(): GetPriceRequest {
        val req = GetPriceRequest()
        req.command = SeConstants.CMD_QUERY_AMOUNT
        req.caller = SeConstants.DEFAULT_CALLER
        req.spid = SeConstants.DEFAULT_SPID
        req.issuerid = ResTool.getIssuerid(instanceId)
        req.deviceModel = ResTool.getVFCMobileVersion()
        req.cplc = ConfigTool.getCplc()
        req.appletAid = instanceId
        req.flag = SeConstants.GET_PRICE_ISSUE_AND_RECHARGE
        req.seChipManuFacturer = CommonUtils.getSETypeByCPLC(ConfigTool.getCplc())

        req.sign = CommonUtils.getSignedString(SeConstants.STR_VFC_KEY, req)
        req.signType = SeConstants.DEFAULT_SIGN_TYPE
        CommonUtils.logJson(null, req)
        return req
    }

    /**
     * Checks run in this order: fast click, chosen amount, agreement box, phone verification, then
     * a computed total. totalAmount stays empty until an item click with a known fee calls
     * getTotalAmount.
     */
    fun onIssueCardClick(view: View) {
        if (isFastClick()) {
            return
        }

        if (amountAdapter.getCheckedItemAmount() == null) {
            toast(getString(R.string.please_choose_cash), this)
            return
        }
        if (!cbAgree.isChecked) {
            toast(getString(R.string.please_choose_license), this)
            return
        }

        if (!ConfigTool.isPhoneVerify() && ConfigTool.isBJApp(instanceId)) {
            //先验证手机号
            startActivity(Intent(this@IssueCardActivity, PhoneVerifyActivity::class.java))
            return
        }

        if (totalAmount.isEmpty()) return

        if (ResTool.isVfcAid(instanceId)) {
            mPresenter.showVFCPaymentDialog(instanceId, mSelectedItem!!) {
                // Result codes 4000 and 6001 show the exception toast, 6002 shows a cancel toast,
                // and 9000 opens the VFC process page; any other code does nothing.
                if (it.get("resultStatus") == "4000" || it.get("resultStatus") == "6001") {
                    toast(getString(R.string.pay_exception))
                } else if (it.get("resultStatus") == "6002") {
                    toast("操作取消")
                } else if (it.get("resultStatus") == "9000") {
                    toVfcProcessPage()
                }
            }
        } else {
            // The total is sent as an Int with the dot removed, so a totalAmount of "55.00" is
            // sent as 5500.
            mPresenter.showPaymentDialog(appCode ?: ResTool.getAppCodeByInstanceId(instanceId),
                    3, totalAmount.replace(".", "").toInt()) {

                val resultStatus = it.get("resultStatus")
                val snbOrderNo = it["snb_order_no"] as String
                if (resultStatus == "4000" || resultStatus == "6001") {
                    toast(getString(R.string.pay_exception))
                } else if (resultStatus == "6002") {
                    toast("操作取消")
                } else if (resultStatus == "9000") {
                    toProcessPage(snbOrderNo)
                }

            }
        }

    }

    /**
     * Sends the order number, instanceId and a resolved appCode to ProcessActivity, then finishes
     * so Back does not return to this screen.
     */
    fun toProcessPage(orderNo: String) {
        //埋点信息，发送当前卡类型,插入通行卡办卡事件
        AppTrackerHelper.sendEvent(AppTrackerHelper.trans_type, instanceId)

        val intentProcess = Intent(this, ProcessActivity::class.java)
        intentProcess.putExtra("instanceId", instanceId)
        intentProcess.putExtra("snb_order_no", orderNo)
        intentProcess.putExtra("actionType", "issueTopup")
        intentProcess.putExtra("appCode", appCode ?: ResTool.getAppCodeByInstanceId(instanceId))
        startActivity(intentProcess)
        finish()
    }

    /**
     * No order number is passed, and appCode is added only when it was read from the intent.
     */
    fun toVfcProcessPage() {
        //埋点信息，发送当前卡类型,插入通行卡办卡事件
        AppTrackerHelper.sendEvent(AppTrackerHelper.trans_type, instanceId)

        val intentProcess = Intent(this, VfcProcessActivity::class.java)
        intentProcess.putExtra("instanceId", instanceId)
        intentProcess.putExtra("actionType", "issueTopup")
        if (appCode != null) {
            intentProcess.putExtra("appCode", appCode)
        }
        startActivity(intentProcess)
        finish()
    }

    /**
     * In VFC mode the grid position must line up with transportationCardList, because amountList
     * was filled in that same order.
     */
    override fun onItemClick(holder: ViewHolder, obj: Any?, position: Int) {
        if (ResTool.isVfcAid(instanceId)) {
            mSelectedItem = amountData!!.transportationCardList[position]
        }
        amountAdapter.updateCheckedAmount(holder)

        // Strips the currency sign, so "¥50" becomes "50" for the sum in getTotalAmount.
        rechargeAmount = amountAdapter.getCheckedItemAmount()!!.replace("¥", "")

        if (issueCardAmount != ""){
            tvTotal.text = getTotalAmount()
        }

    }

    private var issueCardAmount = ""
    override fun updateIssueCardAmount(amount: String) {
        // Converts the amount with MathUtils.longFToY; a result of "0" is shown as ¥0.00 instead
        // of going through end2.
        issueCardAmount = MathUtils.longFToY(amount.toLong())
        if (issueCardAmount.equals("0")) {
            tvOpenCardFee.text = "¥0.00"
        } else {
            tvOpenCardFee.text = "¥" + end2(issueCardAmount.toDouble())
        }
    }

    /**
     * Swaps in the presenter's amounts, re-attaches the adapter and the click listener, and
     * redraws.
     */
    override fun updateRechargeAmount(mData: List<String>) {
        amountAdapter.mData = mData
        gvAmount.adapter = amountAdapter
        amountAdapter.setOnItemClickListener(this)
        amountAdapter.notifyDataSetChanged()
    }

    /**
     * Sums fee and recharge as doubles; for example "20" plus "50" gives end2(70.0). The result is
     * cached in totalAmount for onIssueCardClick.
     */
    override fun getTotalAmount(): String {
        totalAmount = end2(issueCardAmount.toDouble() + rechargeAmount.toDouble())
        return "¥$totalAmount"
    }

    private var rechargeAmount = ""

    private var totalAmount = ""

    override fun showError(msg: String?) {
    }

    override fun handlerRxEvent(any: Any) {
    }

    /**
     * Any non-OK result from the phone verification started in initData, including Back, closes
     * this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode != Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Saves the order as this card's fail order right after launching WeChat, so start or
     * onRestart can recover it if no broadcast arrives.
     */
    override fun getWechatOrder(orderNo: String, wechatOrder: WechatOrder) {
        LogUtils.d(TAG, "雪球wechat order appId: ${wechatOrder.appId}, orderNo: $orderNo")
        wechatOrderNo = orderNo
        startWechatPay(wechatOrder)
        ConfigTool.setFailOrder(orderNo, instanceId)
        mIsStartWechat = true
    }

    override fun getVFCWechatOrder(wechatOrder: WechatOrder) {
        LogUtils.d(TAG, "vfc wechat order appId: ${wechatOrder.appId}, orderNo: ${wechatOrder.requestId}")
        // Kept so the onRestart query can look up this specific VFC order.
        vfcOrderNo = wechatOrder.requestId
        startWechatPay(wechatOrder)
    }

    /**
     * After the query from start, the result is shown in a dialog. After a restart, only the first
     * order is checked, and status "900" forwards to the VFC process page; orderList must not be
     * empty.
     */
    override fun showVFCOrders(response: QueryOrderResponse) {
        LogUtils.d(TAG, "VFCAPDUProcess-------查询异常订单-----Success----isRestart:" + isRestart)
        if (!isRestart) {
            showDialog(response)
        } else {
            var orderListItem = response.orderList[0]
            if (orderListItem.status.equals("900")) {
                toVfcProcessPage()
            }
        }
    }

    /**
     * Re-enables the payment button and restores its normal background.
     */
    override fun sendRequestResult() {
        mIsSendRequest = true
        btnOpen.setClickable(true)
        btnOpen.setBackground(getDrawable(R.drawable.button_circle_shape))
    }

    /**
     * Disables the button and greys it out on the first click only, blocking repeat payment
     * requests.
     */
    override fun clickPaymentButton() {
        if (mIsSendRequest) {
            btnOpen.setClickable(false)
            btnOpen.setBackground(getDrawable(R.drawable.button_circle_gray_shape))
            mIsSendRequest = false
        }
    }

    /**
     * Runs when returning, for example from WeChat. VFC queries orders with flag "0" and the
     * stored vfcOrderNo; other cards re-check the fail order only when a WeChat payment was
     * started.
     */
    override fun onRestart() {
        super.onRestart()
        if (ResTool.isVfcAid(instanceId)) {
            isRestart = true
            LogUtils.d(TAG, "VFCAPDUProcess-------Restart查询异常订单-----Start")
            mPresenter.queryVFCOrders(instanceId, "0", vfcOrderNo)
        } else {
            if (mIsStartWechat) {
                if (ConfigTool.getFailOrder(instanceId) != "") {
                    mPresenter.getFailOrder(ConfigTool.getFailOrder(instanceId))
                } else {
                    mPresenter.getRemoteFailOrder(instanceId, appCode)
                }
            }
        }
    }

    /**
     * Routes a pay-result broadcast by mAppId. For non-VFC payments it clears the saved fail order
     * and the pending flag before opening the process page for wechatOrderNo.
     */
    inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && mAppId != "") {
                LogUtils.d(TAG, "收到微信支付广播: " + mAppId)
                if (mAppId == "YOUR_VFC_WECHAT_APP_ID") {
                    toVfcProcessPage()
                } else {
                    ConfigTool.setFailOrder("", instanceId)
                    mIsStartWechat = false
                    if (wechatOrderNo != "") {
                        toProcessPage(wechatOrderNo)
                        finish()
                    } else {
                        LogUtils.e(TAG, "error: 雪球微信支付订单号为空,请检查")
                    }
                }
            } else {
                LogUtils.e(TAG, "AppId is null，please check it!")
            }
        }
    }
}
