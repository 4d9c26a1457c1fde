/*
 * Shows the detail screen for one transit card, identified by the "instanceId" intent extra, and
 * routes the user to recharge, trade list, support, app download or card deletion. initTitle
 * stores instanceId, and every later callback dereferences it, so they rely on it having run
 * first. start asks CardDetailPresenter for the card detail and pending orders. The presenter
 * answers through refreshDetail, showQueryOrder, showFailOrderTip and updateCardNoForBJCard.
 * refreshDetail fills the fields (readDetailSuccess, bjLock, version, startTime, endTime) that
 * btnClick checks before it allows a recharge. RxBus string events and a broadcast receiver reload
 * the detail, mark the balance as stale or close the screen.
 */
package cn.ixlalor.wallet.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.bean.SeCard
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.common.VerifyTool
import cn.ixlalor.wallet.activity.mvp.CardDetailContract
import cn.ixlalor.wallet.activity.mvp.CardDetailPresenter
import cn.ixlalor.wallet.aidl.ResultCodeConstant
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.AppUtils
import cn.ixlalor.wallet.utils.DateTimeUtil
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.MathUtils
import cn.ixlalor.wallet.utils.NetworkUtil
import cn.ixlalor.wallet.utils.Tools
import cn.ixlalor.wallet.utils.ext.toast
import kotlinx.android.synthetic.main.activity_card_detail.*

class CardDetailActivity : BaseActivity(),CardDetailContract.View {


    // Set only in refreshDetail, and only for ConfigTool.isBJApp cards; while it is true, recharge
    // is refused with recharge_tip1.
    private var bjLock = false
    // Set by the "updateConsume" RxBus event and cleared by refreshDetail, so onRestart reloads
    // the balance and detail once after the user returns.
    private var mIsNeedUpdateDetail = false
    // Created and registered once in initData, and unregistered in onDestroy only when it is
    // non-null.
    private var mOperationReceiver: OperationReceiver? = null
    // Stays false until the first refreshDetail callback, so recharge is blocked until the card
    // has been read at least once.
    private var readDetailSuccess = false
    private val TAG = "CardDetailActivity"
    // Read from the intent in initTitle; the empty default is replaced there.
    var instanceId : String?  = ""
    // startTime and endTime are copied from SeCard in refreshDetail; startTime goes to
    // TradeListActivity, and both go to VerifyTool.verifyBJMotCard.
    private  var startTime = ""
    private  var endTime = ""
    // Filled from SeCard only for BJ app cards; while it stays empty, a ConfigTool.isBJMotCard
    // card cannot be recharged.
    var version = ""
    override fun layoutId(): Int = R.layout.activity_card_detail

    private val mPresenter: CardDetailPresenter by lazy { CardDetailPresenter() }

    // The init block runs at construction, which forces the lazy presenter to be created and
    // attached before any lifecycle callback; onDestroy detaches it.
    init {
        mPresenter.attachView(this)
    }

    override fun showError(msg: String) {
    }

    // Callback for getCardNoForBJCard, which start requests only for ConfigTool.isBJApp cards.
    override fun updateCardNoForBJCard(cardNo: String) {
        tvNumber.text = cardNo
    }

    /**
     * 查询VFC订单回调
     */
    override fun showQueryOrder(orders: MutableList<Order>) {
        // Only the first returned order is inspected.
        val order = orders[0]
        LogUtils.d("VFC-------CardDetailActivity--showQueryQorder: "+order)
        // Orders of any other type are only logged, and no dialog appears for them.
        if(order.order_type==2){
            //充值订单
            DialogTool.requestVFCFailOrderDialog2(OrderResult("0000",order,""),this,instanceId!!,"topup")
        }
    }

    override fun onDestroy() {
        mPresenter.detachView()
        if (mOperationReceiver != null) {
            unregisterReceiver(mOperationReceiver)
        }
        super.onDestroy()
    }

    // Called for a failed order found by getFailOrder or getRemoteFailOrder; the dialog is always
    // opened with the "topup" action.
    override fun showFailOrderTip(orderResult: OrderResult) {
       DialogTool.requestFailOrderDialog(orderResult,this,instanceId!!,"topup")
    }

    override fun initTitle(): CharSequence {
        instanceId = intent.getStringExtra("instanceId")
        return ResTool.getCardNameById(instanceId!!, this)
    }

    override fun initData() {
        // Shows the cached balance at once, before the card is read; refreshDetail later
        // overwrites it and updates the cache.
        tvBalance.text = String.format(getString(R.string.priceformat), ConfigTool.getCacheBalance(instanceId!!))

        // The null check stops a repeated initData from registering a second receiver.
        if (mOperationReceiver == null) {
            mOperationReceiver = OperationReceiver()
            val filter = IntentFilter()
            filter.addAction(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD)
            registerReceiver(mOperationReceiver, filter)
        }
    }

    override fun initView() {
        ivCard.foreground = ResTool.getCardImageById(instanceId!!,this)

        //北京卡、北京手机卡或QDT卡
        if (instanceId==SeConstants.BJ_AID || instanceId==SeConstants.BJ_MOT_AID
                ||instanceId==SeConstants.QDT_AID) {
            flDownload.visibility = View.VISIBLE
            // The else branch yields empty text, but the enclosing check already limits this to
            // the three ids handled above.
            flDownload.text = when{
                instanceId == SeConstants.BJ_AID || instanceId == SeConstants.BJ_MOT_AID
                    ->getString(R.string.downloadBjApp)
                instanceId == SeConstants.QDT_AID
                    ->getString(R.string.downloadQDApp)
                else->""
            }
        }

       // Both QDT ids get the license link, while the download button above is shown for QDT_AID
       // only.
       if (instanceId==SeConstants.QDT_AID||instanceId==SeConstants.QDT_MOT_AID){
            tvAgree.visibility=View.VISIBLE
            tvAgree.setOnClickListener{
                startActivity(Intent(this, LicenseActivity::class.java))
            }
        }

    }

    // Always requests the detail, then the BJ card number where it applies, then exactly one order
    // check: the VFC order query, else the locally stored fail order, else the remote fail-order
    // lookup. The "updateDetail" event reruns all of this.
    override fun start() {
        LogUtils.d(TAG,"-------start--------"+instanceId)
        mPresenter.getDetail(instanceId!!)

        if (ConfigTool.isBJApp(instanceId!!)) {
            mPresenter.getCardNoForBJCard(instanceId!!)
        }

        if(ResTool.isVfcAid(instanceId!!)){//VFC卡，请求异常订单
            LogUtils.d("VFCAPDUProcess-------查询异常订单-----Start")
            mPresenter.queryVFCOrders(instanceId!!,"1","")
            // This return means VFC cards never check local or remote fail orders.
            return
        }

        // An empty string from ConfigTool.getFailOrder means no order is stored locally; a
        // non-empty value is passed to the presenter as is.
        if(ConfigTool.getFailOrder(instanceId!!) != ""){//如果本地有失败订单，就查询该订单
            mPresenter.getFailOrder(ConfigTool.getFailOrder(instanceId!!))
            return
        }

        mPresenter.getRemoteFailOrder(instanceId!!)//如果本地无订单，就查询远程的失败订单
    }

    // Events arrive as plain strings through RxBus. "deleteSuccessForAidl" is posted by
    // OperationReceiver below.
    override fun handlerRxEvent(any: Any) {
        if (any == "updateDetail") {
            start()
        }
        if (any == "deleteSuccess" || any == "deleteSuccessForAidl") {
            finish()
        }
        if (any == "updateConsume") {
            mIsNeedUpdateDetail = true
        }
    }

    override fun onRestart() {
        super.onRestart()

        // The cached balance is shown first, then getDetail refreshes it; refreshDetail clears the
        // flag so the next restart skips this.
        if(mIsNeedUpdateDetail && instanceId != ""){
            LogUtils.d(TAG,"-------onRestart-----updateConsume---"+instanceId)
            val balance = ConfigTool.getCacheBalance(instanceId!!)
            tvBalance.text = String.format(getString(R.string.priceformat), balance)
            mPresenter.getDetail(instanceId!!)
        }
    }

    fun btnClick(view: View) {
        // isFastClick drops rapid repeated taps before any branch runs.
        if(isFastClick()){
            return
        }
        when (view.id) {
            // The checks run in a fixed order (network, bjLock, version, BJ mot verification, BJ
            // verification, readDetailSuccess), and the first one that fails stops the recharge.
            R.id.btnRecharge -> {//充值
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    DialogTool.showNetError()
                    return
                }

                if (bjLock) {//这个标识灰锁，如果为true，就不允许充值
                    getString(R.string.recharge_tip1).toast()
                    return
                }

                if (ConfigTool.isBJMotCard(instanceId!!) && version.isEmpty()) {//version这个字段可能为空，就不允许充值
                    getString(R.string.recharge_tip2).toast()
                    return
                }

                if (ConfigTool.isBJMotCard(instanceId!!) && !VerifyTool.verifyBJMotCard(version, startTime, endTime)) {
                    //北京手机卡校验不通过，不允许充值
                    return
                }

                if (ConfigTool.isBJCard(instanceId!!) && !VerifyTool.verifyBJCard()) {
                    //北京卡校验不通过，不允许充值
                    return
                }

                if (!readDetailSuccess) {
                    getString(R.string.recharge_tip3).toast()
                    return
                }

                val intent = Intent(this, RechargeActivity::class.java)
                intent.putExtra("instanceId", instanceId)
                intent.putExtra("snb_order_no","")
                intent.putExtra("actionType","topup")
                // A cardNo extra is added only for VFC cards and only once a number is displayed,
                // for example after updateCardNoForBJCard or refreshDetail.
                if(ResTool.isVfcAid(instanceId!!)){
                    if(tvNumber.text.toString().isNotEmpty()){
                        intent.putExtra("cardNo",tvNumber.text.toString())
                    }
                }
                startActivity(intent)
            }
            R.id.tvTradeList -> {//交易列表
                val intent = Intent(this, TradeListActivity::class.java)
                intent.putExtra("instanceId", instanceId)
                intent.putExtra("startTime", startTime)
                startActivity(intent)
            }
            R.id.fLContact->{//客服
                startActivity(Intent(this, CustomerActivity::class.java))
            }
            R.id.flDownload-> {
                //下载对应的手机卡app
                when {
                    instanceId == SeConstants.BJ_AID||instanceId==SeConstants.BJ_MOT_AID -> {
                        val uri = Uri.parse("market://details?id=cn.com.bmac.nfc")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    instanceId == SeConstants.QDT_AID -> {//QDT卡，已安装则直接打开，否则跳转应用市场
                        // Decides between opening the installed app and opening its market page.
                        if (checkPackInfo("com.umpay.qingdaonfc")) {
                            val comp = ComponentName("com.umpay.qingdaonfc", "com.umpay.qingdaonfc.ui.activity.SplashActivity")
                            val intent = getIntent()
                            intent.component = comp
                            startActivity(getIntent())
                        } else {
                            val uri = Uri.parse("market://details?id=com.umpay.qingdaonfc")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }


    // Returns true when PackageManager finds the package. NameNotFoundException leaves packageInfo
    // null, so the result is false.
    private fun checkPackInfo(packname: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packname, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return packageInfo != null
    }



    // Presenter callback with the card data read by getDetail. Empty balance or cardNumber strings
    // leave the current display untouched.
    override fun refreshDetail(data: SeCard) {

        mIsNeedUpdateDetail = false
        readDetailSuccess = true;

        if(data.balance != ""){
            // The raw balance is divided by 100 before formatting, so "1250" becomes 12.5 before
            // MathUtils.formatNumber. The formatted text is both shown and cached for initData and
            // onRestart.
            val balance = MathUtils.formatNumber(data.balance.toFloat()/100)
            tvBalance.text = String.format(getString(R.string.priceformat), balance)
            ConfigTool.setCacheBalance(balance,instanceId!!)
        }

        if(data.cardNumber != ""){
            tvNumber.text = data.cardNumber
            // The number is also copied into shared Constants fields for LNT cards and
            // SUZHOU_MOT_AID.
            if(ConfigTool.isLNTCard(instanceId!!)){
                Constants.lntCardNumber=data.cardNumber
            }
            if (instanceId == SeConstants.SUZHOU_MOT_AID){
                Constants.sztCardNumber=data.cardNumber
            }
            // Only LNT_2in1_AID and SUZHOU_MOT_AID show the number printed on the card image;
            // SUZHOU_MOT_AID also draws it in white.
            if(instanceId==SeConstants.LNT_2in1_AID){
                tvImageNumber.text = DateTimeUtil.formatCardNumber(data.cardNumber)
            }else if (instanceId == SeConstants.SUZHOU_MOT_AID){
                tvImageNumber.text = DateTimeUtil.formatCardNumber(data.cardNumber)
                tvImageNumber.setTextColor(Color.WHITE)
            }
        }

        startTime = data.startTime
        endTime = data.endTime

        // version and bjLock are refreshed only for BJ app cards, so every other card keeps an
        // empty version and bjLock false.
        if(ConfigTool.isBJApp(instanceId!!)){
            //北京卡显示有效期
            if(endTime.isNotEmpty()){
                tvExpire.text = Tools.formatTime(endTime)
            }

            version = data.version
            bjLock = data.bjLock
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_card_detail, menu)
        // For SHT_MOC_AID the delete item is retitled, because that card is removed through a
        // refund flow instead.
        if(instanceId == SeConstants.SHT_MOC_AID ){
            val item = menu.findItem(R.id.action_delete_app)
            item.title = getString(R.string.delete_and_refund_balance)
        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete_app -> {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    DialogTool.showNetError()
                    return super.onOptionsItemSelected(item)
                }
                // SHT_MOC_AID cards go to a refund dialog, which is told whether
                // "com.jiuyu.sptcc.cordova" is installed; all other cards open
                // DeleteBusCardActivity.
                if (instanceId == SeConstants.SHT_MOC_AID) {
                    DialogTool.refundCardForSHT(this,
                            AppUtils.isAppInstalled(this,"com.jiuyu.sptcc.cordova"))
                } else {
                    //删除这张卡
                    val intent = Intent(this, DeleteBusCardActivity::class.java)
                    intent.putExtra("instanceId", instanceId)
                    startActivity(intent)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }


    // A nested class that is not inner holds no reference to the activity, so it reaches the
    // screen only through RxBus.
    private class OperationReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            var action: String? = null
            if (intent.action != null) {
                action = intent.action
            }
            if (action != null && action == ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD) {

                val orderType = intent.getStringExtra("orderType")
                // Only orderType "deleteSuccess" is relayed; handlerRxEvent then closes the
                // screen.
                if (orderType != null && orderType == "deleteSuccess") {
                    RxBus.post("deleteSuccessForAidl")
                }
            }
        }
    }

}
