/*
 * Answers wallet queries synchronously by turning asynchronous RxJava sources into plain return
 * values. These sources are the remote API in ApiModel, the secure element through OmaService, and
 * the local transaction readers LocalTransExecutor and ScriptExecutorAidl. Nearly every method
 * follows the same order: create a ConditionVariable, subscribe, have each success or error
 * callback write resultString and open the lock, register the disposable, block, then return the
 * JSON built by ResultStringJson. Shared state lives in Constants.cplc, Constants.defaultCard, the
 * two record lists and the local card cache in ConfigTool. The callbacks must run on a thread
 * other than the caller's, or block() never returns.
 */
package cn.ixlalor.wallet.aidl

import android.app.Service
import android.os.ConditionVariable
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.bean.AidlQueryCplc
import cn.ixlalor.wallet.activity.bean.SeCard
import cn.ixlalor.wallet.activity.bean.SeCardAidl
import cn.ixlalor.wallet.activity.bean.TransRecordsAidl
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.HistoryResult
import cn.ixlalor.wallet.api.beam.InstalledCardResult
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.api.beam.TransactionAmtResult
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.operations.LocalTransExecutor
import cn.ixlalor.wallet.omapi.operations.ScriptExecutorAidl
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.MathUtils
import cn.ixlalor.wallet.utils.NetworkUtil
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Semaphore

/**
 * Presenter for SmartCardOpenContract whose public methods return JSON strings or integer codes to
 * a caller that waits for them; mRootView is used both as the Android Service context and as the
 * target for showSuccess and showError notifications.
 */
class SmartCardOpenPresenter:BasePresenter<SmartCardOpenContract.View>(),SmartCardOpenContract.Presenter {

    private var TAG = this::class.java.simpleName
    /**
     * Reused by every getCardAllDetail call and cleared at the start of each callback, so two
     * overlapping calls would write into the same list.
     */
    val allDetailTransRecordsList: MutableList<TransRecordsAidl> = mutableListOf()
    /**
     * Shared buffer for getTransRecord; it is cleared and refilled on each call, so its contents
     * only reflect the most recent call.
     */
    val transRecordsList: MutableList<TransRecordsAidl> = mutableListOf()

    /**
     * Checks run in a fixed order, and the first one that fails decides the code: with both the
     * network and NFC off, NETWORK_NOT_OPEN is returned. The result is a plain code, not a JSON
     * string. mRootView must be a Service for the NFC and payment checks, or the cast throws.
     */
    override fun checkWalletEnvAndRequestData():Int{
        if (!NetworkUtil.isNetworkAvailable()) {
            return ResultCodeConstant.NETWORK_NOT_OPEN
        }
        if (!ConfigTool.isNFCEnable(mRootView as Service)){
            return ResultCodeConstant.NFC_NOT_OPEN
        }
        if (!ConfigTool.isDefaultPaymentApp(mRootView as Service)){
            return ResultCodeConstant.DEFAULT_PAYMENT_NOT_SETTING
        }
        return ResultCodeConstant.SUCCESS
    }
    /**
     * Returns the CPLC as JSON, either from the copy cached in Constants.cplc or by reading the
     * secure element and blocking until it answers.
     */
    override fun getCplcAsyn():String{
        var resultString = ""
        // Only a cached value of exactly 84 characters counts as valid, so an empty or shorter
        // value always triggers a secure element read.
        if (Constants.cplc.length != 84) {
            val lock = ConditionVariable()
            val available = Semaphore(1, true)
            available.acquire()
            var disposable = OmaService.instance.getCplc()!!
                .compose(SchedulerUtils.ioToMain())
                .subscribe(object : Consumer<String> {
                    override fun accept(cplcFromSe: String) {
                        // Caching here means the next call takes the local branch, provided the
                        // value read has 84 characters.
                        Constants.cplc = cplcFromSe
                        available.release()
                        LogUtils.e(TAG, "getCplcAsyn from se: " + Constants.cplc)
                        resultString = ResultStringJson().toStringJson(
                                ResultCodeConstant.SUCCESS, "SUCCESS",
                                AidlQueryCplc(cplcFromSe))
                        lock.open()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        available.release()
                        LogUtils.e(TAG, "get cplc fail : " + e.localizedMessage)
                        // Failures use code -1 with the exception message and leave Constants.cplc
                        // unchanged, so the next call tries the secure element again.
                        resultString = ResultStringJson().toStringJson(-1, e.localizedMessage)
                        lock.open()
                    }
                })
            addSubscription(disposable)
            // Waits until one of the two consumers opens the lock, so resultString has been
            // assigned before it is returned.
            lock.block()
        }else{
            LogUtils.e(TAG, "getCplcAsyn from local: " + Constants.cplc)
            resultString = ResultStringJson().toStringJson(
                    ResultCodeConstant.SUCCESS, "SUCCESS",
                    AidlQueryCplc(Constants.cplc))
        }
        return resultString
    }
    /**
     * Asks the server which AIDs are installed and reports whether instanceId is among them. The
     * payload is "1" for opened and "0" for not opened, and the local card cache is updated to
     * match as a side effect.
     */
    override fun getInstalledCardList(instanceId: String): String{
        val lock = ConditionVariable()
        var resultString = ""
        // No scheduler is composed here, so the callbacks run on whatever thread ApiModel emits
        // on.
        val disposable = ApiModel.getRemoteInstalledCards()!!
                .subscribe(object : Consumer<InstalledCardResult> {
                    override fun accept(t: InstalledCardResult) {
                        // The whitelist check happens only after the network reply arrives, so an
                        // unsupported instanceId still costs a request and then returns
                        // NOT_IN_WHITE_LIST.
                        if (ResTool.isSupportCard(instanceId)) {
                            var isOpen = false
                            for (aid in t.resp_data.aids){
                                // A server entry equal to SHT_AID is compared as SHT_MOC_AID, so a
                                // caller asking about SHT_MOC_AID is reported as opened when the
                                // server lists SHT_AID.
                                val aidUse = if (aid == SeConstants.SHT_AID) SeConstants.SHT_MOC_AID else aid
                                if (instanceId == aidUse){
                                    isOpen = true
                                    break
                                }
                            }
                            if (isOpen) {
                                resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "状态: 已开通", "1")
                                ConfigTool.cacheNewIssueCard(instanceId)
                            } else {
                                resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "状态: 未开通", "0")
                                // An unopened card has its cache deleted and its status set to
                                // "-1", so later getCardDetail calls fail the isLocalCardExist
                                // check.
                                ConfigTool.deleteCardCache(instanceId)
                                ConfigTool.setCacheCardStatus(instanceId,"-1")
                            }
                        } else {
                            resultString = ResultStringJson().toStringJson(ResultCodeConstant.NOT_IN_WHITE_LIST)
                        }
                        lock.open()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        resultString = ResultStringJson().toStringJson(-1, e.localizedMessage)
                        LogUtils.d(TAG, "getInstalledCardList throwable: " + e.localizedMessage)
                        lock.open()
                    }
                })
        addSubscription(disposable)
        lock.block()
        return resultString
    }
    /**
     * Rewrites the caller's map in place before sending it: issuerID is replaced by the app_code
     * derived from it. A missing issuerID becomes the string "null", because toString on a null
     * value gives that text.
     */
    override fun getTransactionAmount(map: HashMap<String, String>):String{
        val lock = ConditionVariable()
        var resultString = ""
        val instanceId = map["issuerID"].toString()
        map.set("app_code", ResTool.getAppCodeByInstanceId(instanceId))
        map.remove("issuerID")
        val observable = ApiModel.getTransactionAmtAidl(map)
        val disposable = observable!!.subscribe(object : Consumer<TransactionAmtResult> {
            override fun accept(transactionAmtResult: TransactionAmtResult) {
                // Only "0000" becomes SUCCESS, and any other server code is passed through as a
                // number. For example, "1002" returns code 1002, while a non-numeric code such as
                // "E01" makes toInt throw inside onNext, so RxJava routes it to the error consumer
                // and the result has code -1.
                when (transactionAmtResult.resp_code) {
                    "0000" -> {
                        resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, transactionAmtResult.resp_msg, transactionAmtResult.resp_data)
                    }
                    else -> {
                        resultString = ResultStringJson().toStringJson(transactionAmtResult.resp_code.toInt(), transactionAmtResult.resp_msg, transactionAmtResult.resp_data)
                    }
                }
                lock.open()
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                resultString = ResultStringJson().toStringJson(-1, e.localizedMessage)
                LogUtils.e(TAG, "getTransactionAmount throwable: " + e.localizedMessage)
                lock.open()
            }
        })
        addSubscription(disposable)
        lock.block()
        return resultString
    }
    /**
     * Same blocking request pattern as getTransactionAmount, but the map is sent unchanged.
     */
    override fun getOrderDetail(map: HashMap<String, String>):String{
        val lock = ConditionVariable()
        var resultString = ""
        val observable = ApiModel.getOrderDetailAidl(map)
        val disposable = observable!!.subscribe(object : Consumer<OrderResult> {
            override fun accept(orderResult: OrderResult) {
                when (orderResult.resp_code) {
                    "0000" -> {
                        resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, orderResult.resp_msg, orderResult.resp_data)
                    }
                    else -> {
                        resultString = ResultStringJson().toStringJson(orderResult.resp_code.toInt(), orderResult.resp_msg, orderResult.resp_data)
                    }
                }
                lock.open()
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                resultString = ResultStringJson().toStringJson(-1, e.localizedMessage)
                LogUtils.e(TAG, "getOrderDetail throwable: " + e.localizedMessage)
                lock.open()
            }
        })
        addSubscription(disposable)
        lock.block()
        return resultString
    }
    /**
     * Same pattern again for the order status query, with the server's history result passed back
     * as the payload.
     */
    override fun getOrderStatus(map: HashMap<String, String>):String{
        val lock = ConditionVariable()
        var resultString = ""
        val observable = ApiModel.getOrderStatusAidl(map)
        val disposable = observable!!.subscribe(object : Consumer<HistoryResult> {
            override fun accept(orderStatus: HistoryResult) {
                when (orderStatus.resp_code) {
                    "0000" -> {
                        resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, orderStatus.resp_msg, orderStatus.resp_data)
                    }
                    else -> {
                        resultString = ResultStringJson().toStringJson(orderStatus.resp_code.toInt(), orderStatus.resp_msg, orderStatus.resp_data)
                    }
                }
                lock.open()
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                resultString = ResultStringJson().toStringJson(-1, e.localizedMessage)
                LogUtils.e(TAG, "getOrderStatus throwable: " + e.localizedMessage)
                lock.open()
            }
        })
        addSubscription(disposable)
        lock.block()
        return resultString
    }
    override fun getCardDetail(instanceId: String, readInfoType:Int):String{
        // Reading the card needs a locally cached issued card first; otherwise BUS_CARD_NOT_ISSUE
        // is returned without touching the secure element.
        if (!ConfigTool.isLocalCardExist(instanceId)) {
            return ResultStringJson().toStringJson(ResultCodeConstant.BUS_CARD_NOT_ISSUE)
        }

        // 0: card info, 8: transaction records, 21: card info with records
        return when (readInfoType) {
            0 -> {
                getCardDetail(instanceId)
            }
            8 -> {
                getTransRecord(instanceId)
            }
            21 -> {
                getCardAllDetail(instanceId)
            }
            else -> {
                // Any readInfoType other than the three handled values gives
                // PARAMS_TYPE_NOT_MATCH.
                ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH)
            }
        }
    }
    /**
     * Reads the card from the secure element, then reads its local transaction records in a
     * second, nested step, and returns both in one JSON payload. The lock is opened only by the
     * executor callbacks or by the secure element error consumer, so a successful card read always
     * waits for the record lookup as well.
     */
    private fun getCardAllDetail(instanceId: String):String{
        var resultString = ""
        val lock = ConditionVariable()
        val disposable = OmaService.instance.getCardDetail(instanceId)!!
                .map(object : Function<SeCard, SeCardAidl> {
                    override fun apply(t: SeCard): SeCardAidl {
                        LogUtils.d(TAG, "getCardAllDetail getCardDetail seCard: " + t)
                        // The balance is divided by 100 before formatting, for example 1250
                        // becomes 12.5.
                        val balance = MathUtils.formatNumber((t.balance.toFloat()/100))
                        return SeCardAidl(t.cardNumber, t.logicCardNo, balance, t.endTime, t.isDefault)
                    }
                })
                .compose(SchedulerUtils.ioToMain<SeCardAidl>())
                .subscribe(object : Consumer<SeCardAidl> {
                    override fun accept(seCard: SeCardAidl) {
                        LogUtils.e(TAG, "getCardAllDetail getTransRecord")
                        // The executor shares the presenter's compositeDisposable, so its work is
                        // disposed together with the presenter's other subscriptions.
                        LocalTransExecutor().setCompositeDisposable(compositeDisposable)
                                .registerListener(object : LocalTransExecutor.ExecutorListener {
                            override fun getTransSuccess(localList: List<Order>) {
                                LogUtils.d(TAG, "getCardAllDetail getTransRecord localList: " + localList)
                                // allDetailTransRecordsList is a shared member that is cleared on each
                                // call. seCard keeps a reference to it, so it is serialized on the
                                // next line, before another call can reuse the list.
                                allDetailTransRecordsList.clear()
                                for (order in localList) {
                                    // order_type 2 maps to "10", 0 maps to "11", and any other
                                    // value maps to "-1".
                                    val type = if (order.order_type == 2) {
                                        "10"
                                    } else if(order.order_type == 0){
                                        "11"
                                    }else{
                                        "-1"
                                    }
                                    val money = MathUtils.formatNumber((order.order_amount.toFloat()/100))
                                    allDetailTransRecordsList.add(TransRecordsAidl(type, money, order.order_time))
                                }
                                seCard.transRecords = allDetailTransRecordsList
                                // The card object, now holding the records, is serialized to a
                                // JSON string and wrapped as the payload, so the caller gets a
                                // string nested inside the outer JSON.
                                resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "SUCCESS", Gson().toJson(seCard))
                                lock.open()
                            }

                            override fun getVFCListSuccess(localList: List<Order>) {
                            }

                            override fun getTransFail() {
                                LogUtils.e(TAG, "getCardAllDetail getTransRecord getTransFail")
                                allDetailTransRecordsList.clear()
                                // A failed record lookup fails the whole call, even though the
                                // card itself was read successfully.
                                resultString = ResultStringJson().toStringJson(ResultCodeConstant.FAILED, "交易记录获取失败")
                                lock.open()
                            }
                        }).startForAidl(instanceId)
                        // This log runs right after the executor starts, so it can print the list
                        // before the listener has filled it.
                        LogUtils.d(TAG, "addTransRecord result: " + allDetailTransRecordsList)
                    }
                }, object : Consumer<Throwable>{
                    override fun accept(e: Throwable) {
                        // The same fixed failure message is returned for any secure element error;
                        // the cause appears only in the log.
                        resultString = ResultStringJson().toStringJson(ResultCodeConstant.FAILED, "读取卡片信息失败,可以尝试重启手机")
                        LogUtils.e(TAG, "getCardDetail throwable: " + e.localizedMessage)
                        lock.open()
                    }
                })
        addSubscription(disposable)
        lock.block()
        LogUtils.e(TAG, "getCardDetail result: " + resultString)
        return resultString
    }

    /**
     * Reads the card from the secure element only, with no records. The balance is converted the
     * same way as in getCardAllDetail, and no scheduler is composed, so the callbacks run on the
     * thread OmaService uses.
     */
    private fun getCardDetail(instanceId: String):String{
        var resultString = ""
        val lock = ConditionVariable()
        val disposable = OmaService.instance.getCardDetail(instanceId)!!
                .subscribe(object : Consumer<SeCard> {
                    override fun accept(seCardResp: SeCard) {
                        LogUtils.d(TAG, "getCardDetail seCard: " + seCardResp)
                        val balance = MathUtils.formatNumber((seCardResp.balance.toFloat()/100))
                        val seCard = SeCardAidl(seCardResp.cardNumber, seCardResp.logicCardNo, balance, seCardResp.endTime, seCardResp.isDefault)
                        resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "SUCCESS", Gson().toJson(seCard))
                        lock.open()
                    }
                }, object : Consumer<Throwable>{
                    override fun accept(e: Throwable) {
                        resultString = ResultStringJson().toStringJson(ResultCodeConstant.FAILED, "读取卡片信息失败,可以尝试重启手机")
                        LogUtils.e(TAG, "getCardDetail throwable: " + e.localizedMessage)
                        lock.open()
                    }
                })
        addSubscription(disposable)
        lock.block()
        LogUtils.e(TAG, "getCardDetail result: " + resultString)
        return resultString
    }
    /**
     * Reads local transaction records without a secure element card read. The lock opens only from
     * getTransSuccess or getTransFail, so if the executor reported only through getVFCListSuccess
     * this call would block indefinitely.
     */
    private fun getTransRecord(instanceId: String):String{
        val lock = ConditionVariable()
        var resultString = ""
        LocalTransExecutor().setCompositeDisposable(compositeDisposable)
                .registerListener(object : LocalTransExecutor.ExecutorListener {
            override fun getTransSuccess(localList: List<Order>) {
                LogUtils.d(TAG, "getTransRecord localList: " + localList)
                transRecordsList.clear()
                for (order in localList) {
                    var type = if (order.order_type == 2) {
                        "10"
                    } else if(order.order_type == 0){
                        "11"
                    }else{
                        "-1"
                    }
                    val money = MathUtils.formatNumber((order.order_amount.toFloat()/100))
                    transRecordsList.add(TransRecordsAidl(type, money, order.order_time))
                }
                // The record list is serialized to a JSON string and embedded as the payload; an
                // empty localList gives a success result with an empty array.
                resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "交易记录获取成功", Gson().toJson(transRecordsList))
                lock.open()
            }

            override fun getVFCListSuccess(localList: List<Order>) {
            }

            override fun getTransFail() {
                LogUtils.e(TAG, "getTransRecord getTransFail")
                transRecordsList.clear()
                resultString = ResultStringJson().toStringJson(ResultCodeConstant.FAILED, "交易记录获取失败")
                lock.open()
            }
        }).startForAidl(instanceId)
        lock.block()
        LogUtils.d(TAG, "getTransRecord result: " + resultString)
        return resultString
    }

    /**
     * Runs a secure element script for an issue, recharge or other action and blocks until the
     * executor reports success or failure. mRootView is also notified, on some paths only after
     * the caller has been unblocked.
     */
    override fun startDoScript(partnerId:String, map:HashMap<String, String>):String{
        val lock = ConditionVariable()
        var resultString = ""
        var extraInfo = map["extra_info"]
        // Both a missing and an empty extra_info are replaced with the phone description from
        // ConfigTool.
        if ((extraInfo == null)||(extraInfo=="")){
            map["extra_info"] = ConfigTool.getPhoneJson()
        }
        // action_type, instance_id and snb_order_no are read before the map is changed, because
        // instance_id is removed from the map two lines later and replaced by app_code.
        val actionType = map["action_type"].toString()
        val instanceId = map["instance_id"].toString()
        val snbOrderNo = map["snb_order_no"].toString()
        map.set("app_code", ResTool.getAppCodeByInstanceId(instanceId))
        map.remove("instance_id")
        LogUtils.e(TAG, "startDoScript map : " + map)
        ScriptExecutorAidl().initData(partnerId, map)
                .setCompositeDisposable(compositeDisposable)
                .registerListener(object : ScriptExecutorAidl.ExecutorListener {
                    override fun onSuccess() {
                        // The issue and issue-card actions are handled identically: the card is
                        // cached, payload "1" is returned, and activation is requested.
                        if ((actionType == ResultCodeConstant.ACTION_TYPE_ISSUE) || (actionType == ResultCodeConstant.ACTION_TYPE_ISSUE_CARD) ) {
                            ConfigTool.cacheNewIssueCard(instanceId)
                            resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "开卡成功", "1")
                            // activateCard is called before the lock opens. On the non-default
                            // path it only subscribes, so the caller gets "开卡成功" before activation
                            // finishes, and activation can still fail afterwards.
                            activateCard(instanceId, actionType)
                            lock.open()
                        } else if (actionType == ResultCodeConstant.ACTION_TYPE_RECHARGE) {
                            ConfigTool.cacheNewIssueCard(instanceId)
                            resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "充值成功", "1")
                            activateCard(instanceId, actionType)
                            lock.open()
                        } else {
                            ConfigTool.setCacheCardStatus(instanceId, "-1")
                            ConfigTool.deleteCardCache(instanceId)
                            resultString = ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "删卡成功")
                            lock.open()
                            mRootView?.showSuccess(instanceId, actionType)
                        }
                    }

                    override fun onFail(errCode: String, msg: String) {
                        // The executor's error code is passed back as the numeric result code, and
                        // the view is also told about the failure with the order number.
                        resultString = ResultStringJson().toStringJson(errCode.toInt(), msg)
                        lock.open()
                        mRootView?.showError(instanceId, snbOrderNo, errCode, msg)
                    }
                    override fun onProgress(step: String) {
                    }
                })
                .start()
        lock.block()
        return resultString
    }
    /**
     * Makes instanceId the default card on the secure element unless it already is, then notifies
     * the view for issue and recharge actions. For any other actionType no notification is sent,
     * though the default card can still change.
     */
    override fun activateCard(instanceId: String, actionType: String){
        // If the card is already default, no secure element command is sent and the view is
        // notified immediately, on the calling thread.
        if (Constants.defaultCard == instanceId) {
            if ((actionType == ResultCodeConstant.ACTION_TYPE_ISSUE) || (actionType == ResultCodeConstant.ACTION_TYPE_ISSUE_CARD) ) {
                mRootView?.showSuccess(instanceId, ResultCodeConstant.ACTION_TYPE_ISSUE)
            } else if (actionType == ResultCodeConstant.ACTION_TYPE_RECHARGE) {
                mRootView?.showSuccess(instanceId, ResultCodeConstant.ACTION_TYPE_RECHARGE)
            }
        } else {
            val disposable = OmaService.instance.activateCard(instanceId)!!
                    .subscribe(object : Consumer<OperationResult> {
                        override fun accept(operationResult: OperationResult) {
                            // Only the first response is checked. A null or empty response list
                            // throws here, and that error is only logged by the error consumer
                            // below.
                            val rsp = operationResult.responses!![0]
                            // A response ending in status word 9000 means success. Any other
                            // status leaves Constants.defaultCard unchanged, and the view is not
                            // notified.
                            if (rsp.endsWith("9000")) {
                                Constants.defaultCard = instanceId
                                if ((actionType == ResultCodeConstant.ACTION_TYPE_ISSUE) || (actionType == ResultCodeConstant.ACTION_TYPE_ISSUE_CARD) ) {
                                    mRootView?.showSuccess(instanceId, ResultCodeConstant.ACTION_TYPE_ISSUE)
                                } else if (actionType == ResultCodeConstant.ACTION_TYPE_RECHARGE) {
                                    mRootView?.showSuccess(instanceId, ResultCodeConstant.ACTION_TYPE_RECHARGE)
                                }
                                // The application config is reset for the new default card only
                                // after the status has been confirmed.
                                WalletApplication.resetConfig(instanceId, false)
                                LogUtils.e(TAG, "activateCard success")
                            }
                        }
                    }, object : Consumer<Throwable>{
                        // Activation errors are only logged; the view gets neither showSuccess nor
                        // showError.
                        override fun accept(throwable: Throwable) {
                            LogUtils.e(TAG, "activateCard throwable: " + throwable.localizedMessage)
                        }
                    })
            addSubscription(disposable)
        }
    }
}
