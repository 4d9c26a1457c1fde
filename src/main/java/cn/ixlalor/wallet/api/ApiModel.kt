/*
 * Wraps the wallet's remote calls as RxJava Observables, so each public method builds or converts
 * a request body, hands it to one service interface and usually composes the result with a
 * SchedulerUtils scheduler transformer. Most calls go through RetrofitManager.service, the VFC
 * calls through RetrofitManager.service_vfc, and identity and Mifare calls through
 * IdentityRequestor and MifareRequestor. The typed bodies are turned into request payloads by
 * toBody() or toJson(). The VFC requests are assembled and signed here with the same sequence: set
 * the fields, compute sign over the request with STR_VFC_KEY, set signType, then log it. Methods
 * ending in Aidl take a raw map or a partnerId instead of only a typed body.
 */
package cn.ixlalor.wallet.api

import android.os.Build

import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.model.GetPriceResponse
import cn.ixlalor.wallet.activity.model.OrderRequest
import cn.ixlalor.wallet.activity.model.OrderResponse
import cn.ixlalor.wallet.activity.model.QueryOrderRequest
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.activity.model.QueryResponse
import cn.ixlalor.wallet.api.beam.ApduResult
import cn.ixlalor.wallet.api.beam.ApplyResult
import cn.ixlalor.wallet.api.beam.BaseBody
import cn.ixlalor.wallet.api.beam.CardListBody
import cn.ixlalor.wallet.api.beam.CardNoBody
import cn.ixlalor.wallet.api.beam.CardNoResult
import cn.ixlalor.wallet.api.beam.Cards
import cn.ixlalor.wallet.api.beam.CityListBody
import cn.ixlalor.wallet.api.beam.CityListResult
import cn.ixlalor.wallet.api.beam.CommonResult
import cn.ixlalor.wallet.api.beam.EseFormatBody
import cn.ixlalor.wallet.api.beam.HistoryBody
import cn.ixlalor.wallet.api.beam.HistoryResult
import cn.ixlalor.wallet.api.beam.IdentityBody
import cn.ixlalor.wallet.api.beam.IdentityResult
import cn.ixlalor.wallet.api.beam.InitApplyBody
import cn.ixlalor.wallet.api.beam.InitRequestBody
import cn.ixlalor.wallet.api.beam.InstalledCardResult
import cn.ixlalor.wallet.api.beam.OrderBody
import cn.ixlalor.wallet.api.beam.OrderNoBody
import cn.ixlalor.wallet.api.beam.OrderNoResult
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.api.beam.RequestScriptBody
import cn.ixlalor.wallet.api.beam.RequestTSMBody
import cn.ixlalor.wallet.api.beam.RequestUnLockTSMBody
import cn.ixlalor.wallet.api.beam.ScriptApplyBody
import cn.ixlalor.wallet.api.beam.TSMCommandList
import cn.ixlalor.wallet.api.beam.TransactionAmtBody
import cn.ixlalor.wallet.api.beam.TransactionAmtResult
import cn.ixlalor.wallet.api.beam.VerifyBody
import cn.ixlalor.wallet.api.beam.VerifyResult
import cn.ixlalor.wallet.api.identity.IdentityRequestor
import cn.ixlalor.wallet.api.mifare.MifareRequestor
import cn.ixlalor.wallet.api.net.RetrofitManager
import cn.ixlalor.wallet.base.SPBaseRequest
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils

import io.reactivex.Observable

/**
 * A stateless singleton. Every method returns a fresh Observable, and the only state it touches
 * lives in the requestors and the config objects it reads from.
 */
object ApiModel {
    /**
     * Takes no parameters, so the request carries only what the service interface adds.
     */
    fun getRemoteInstalledCards(): Observable<InstalledCardResult> {
        return RetrofitManager.service.getInstalledCards()
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The typed counterpart of getTransactionAmtAidl: both hit the same endpoint, but this one
     * builds the body from TransactionAmtBody.toBody().
     */
    fun getTransactionAmt(transactionAmtBody: TransactionAmtBody): Observable<TransactionAmtResult> {
        return RetrofitManager.service.getTransactionAmt(transactionAmtBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    // No scheduler applied; the caller chooses its own threads.
    fun getOrderNo(orderNoBody: OrderNoBody): Observable<OrderNoResult> {
        return RetrofitManager.service.getOrderNo(orderNoBody.toBody())
    }

    /**
     * Shares its endpoint with getOrderStatusAidl, which takes a map instead of a HistoryBody.
     */
    fun getOrderStatus(historyBody: HistoryBody): Observable<HistoryResult> {
        return RetrofitManager.service.getOrderStatus(historyBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Shares its endpoint with getOrderDetailAidl, which takes a map instead of an OrderBody.
     */
    fun getOrderDetail(orderBody: OrderBody): Observable<OrderResult> {
        return RetrofitManager.service.getOrderDetail(orderBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The typed form of initRequestAidl. That variant uses an overload that also takes a
     * partnerId.
     */
    fun initRequest(initBody: InitRequestBody): Observable<ApduResult> {
        return RetrofitManager.service.initRequest(initBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Returns the same ApduResult type as initRequest. requestScriptAidl sends the same body with
     * a partnerId added.
     */
    fun requestScript(requestBody: RequestScriptBody): Observable<ApduResult> {
        return RetrofitManager.service.requestScript(requestBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The three strings go into CityListBody in the order type, longitude, latitude. The service
     * method called is getCardListForLNT even though the result type is CityListResult.
     */
    fun getCityListForLNT(type: String, longitude: String, latitude: String): Observable<CityListResult> {
        return RetrofitManager.service.getCardListForLNT(CityListBody(type, longitude, latitude).toBody())
                .compose(SchedulerUtils.ioToMain<CityListResult>())
    }


    /**
     * Unlike most calls here, the body is sent as toJson() rather than toBody(). VerifyBody is
     * built with only the phone number.
     */
    fun getVerificationCode(phone: String): Observable<VerifyResult> {
        return RetrofitManager.service.getVerificationCode(VerifyBody(phone).toJson())
                .compose(SchedulerUtils.ioToMain<VerifyResult>())

    }

    /**
     * Uses the same VerifyBody type as getVerificationCode, but with the code added as a second
     * argument, and sends it to verifySMSRandom.
     */
    fun verifyPhone(phone: String, code: String): Observable<VerifyResult> {
        return RetrofitManager.service.verifySMSRandom(VerifyBody(phone, code).toJson())
                .compose(SchedulerUtils.ioToMain<VerifyResult>())
    }

    /**
     * This is the only call in the object composed with newThreadMain instead of ioToMain. The
     * CardListBody is created with no arguments.
     */
    fun getRemoteCardList(): Observable<Cards> {
        return RetrofitManager.service.getCardList(CardListBody().toJson())
                .compose(SchedulerUtils.newThreadMain<Cards>())
    }

    /**
     * 北京公交获取用户卡号
     *
     * @param appCode 服务方卡批次号
     * @return CardNoResult
     */
    fun getCardNoForBJ(appCode: String): Observable<CardNoResult> {
        // The appCode is wrapped in CardNoBody and sent with toBody(). No other input is added
        // here.
        return RetrofitManager.service.getCardNoForBJ(CardNoBody(appCode).toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * amsd创建以及初始化脚本
     *
     * @param requestTsmBody 查询参数
     * @return TSMCommandList
     */
    fun createAmsd(requestTsmBody: RequestTSMBody): Observable<TSMCommandList> {
        // Both this call and unlockAmsd return a TSMCommandList, but they take different body
        // types, RequestTSMBody and RequestUnLockTSMBody.
        return RetrofitManager.service.createAmsd(requestTsmBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * amsd解锁脚本
     *
     * @param requestTsmBody 查询参数
     * @return TSMCommandList
     */
    fun unlockAmsd(requestTsmBody: RequestUnLockTSMBody): Observable<TSMCommandList> {
        // Goes through RetrofitManager.service like createAmsd, with a RequestUnLockTSMBody
        // converted by toBody().
        return RetrofitManager.service.unlockAmsd(requestTsmBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 用户信息校验
     *
     * @param identityBody 请求参数
     * @return IdentityResult
     */
    fun authentication(identityBody: IdentityBody): Observable<IdentityResult> {
        // The JSON form of the body is given to IdentityRequestor as shared state before the
        // Observable is created. The service then receives the toBody() form of the same object.
        // Both happen at call time, before anyone subscribes.
        IdentityRequestor.setSignatureSource(identityBody.toJson())
        return IdentityRequestor.service.authentication(identityBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * MifareService - initApply
     *
     * @param initBody 请求参数
     * @return ApplyResult
     */
    fun initApply(initBody: InitApplyBody): Observable<ApplyResult> {
        // Routed through MifareRequestor.service rather than RetrofitManager. scriptApply follows
        // the same pattern.
        return MifareRequestor.service.initApply(initBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * MifareService - scriptApply
     *
     * @param initBody 请求参数
     * @return ApplyResult
     */
    fun scriptApply(initBody: ScriptApplyBody): Observable<ApplyResult> {
        return MifareRequestor.service.scriptApply(initBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    ///////////////////////////////////////////
    ///////////////////////////////////////////
    /////////////////////VFC://////////////////
    ///////////////////////////////////////////
    ///////////////////////////////////////////

    fun getCardListForVFC(): Observable<QueryResponse> {
        // The signed query request is built when this method is called, not when the Observable is
        // subscribed.
        return RetrofitManager.service_vfc.query(buildGetQueryRequest())
                .compose(SchedulerUtils.ioToMain<QueryResponse>())
    }

    /**
     * Builds the signed VFC city query with the fixed caller and spid constants.
     */
    private fun buildGetQueryRequest(): SPBaseRequest {
        val request = SPBaseRequest()
        request.setCommand(SeConstants.QUERY_CITY)
        request.setCaller(SeConstants.DEFAULT_CALLER)
        request.setSpid(SeConstants.DEFAULT_SPID)
        // Takes the device model from Build.MODEL. The order and query-order builders use
        // ResTool.getVFCMobileVersion() instead.
        request.setDeviceModel(Build.MODEL)
        request.setCplc(ConfigTool.getCplc())
        // The signature is computed from the request as it stands at this moment. Any field set
        // after this line, such as signType, is not reflected in the value passed to
        // getSignedString. New fields must therefore be set above this call.
        request.setSign(CommonUtils.getSignedString(SeConstants.STR_VFC_KEY, request))
        request.setSignType(SeConstants.DEFAULT_SIGN_TYPE)
        // Logging comes after signing, so the logged JSON already includes sign and signType.
        CommonUtils.logJson(null, request)
        return request
    }


    /**
     * The order request, including the CPLC read, is built immediately at call time. The ForAliPay
     * variant sends an identical request and differs only in having no scheduler.
     */
    fun createVFCOrder(payType: String, instanceId: String, selectedItem: GetPriceResponse.TransportationCard): Observable<OrderResponse> {
        return RetrofitManager.service_vfc.createOrder(getOrderRequest(payType, instanceId, selectedItem))
                .compose(SchedulerUtils.ioToMain<OrderResponse>())

    }

    // No scheduler applied; the caller chooses its own threads.
    fun createVFCOrderForAliPay(payType: String, instanceId: String, selectedItem: GetPriceResponse.TransportationCard): Observable<OrderResponse> {
        return RetrofitManager.service_vfc.createOrder(getOrderRequest(payType, instanceId, selectedItem))

    }

    /**
     * payType, instanceId, cardNo, amountRecharge and denomination are passed unchanged into
     * getRechargeOrderRequest.
     */
    fun createVFCRechargeOrder(payType: String, instanceId: String, cardNo: String, amountRecharge: String, denomination: String): Observable<OrderResponse> {
        return RetrofitManager.service_vfc.createOrder(getRechargeOrderRequest(payType, instanceId, cardNo, amountRecharge, denomination))
                .compose(SchedulerUtils.ioToMain<OrderResponse>())
    }

    // No scheduler applied; the caller chooses its own threads.
    fun createVFCRechargeOrderForAliPay(payType: String, instanceId: String, cardNo: String, amountRecharge: String, denomination: String): Observable<OrderResponse> {
        return RetrofitManager.service_vfc.createOrder(getRechargeOrderRequest(payType, instanceId, cardNo, amountRecharge, denomination))
    }

    /**
     * The builder uses queryType to decide which optional fields to include. See QueryOrders for
     * the cases.
     */
    fun queryOrders(instanceId: String, queryType: String, vfcOrderNo: String): Observable<QueryOrderResponse> {
        return RetrofitManager.service_vfc.queryOrder(QueryOrders(instanceId, queryType, vfcOrderNo))
                .compose(SchedulerUtils.ioToMain<QueryOrderResponse>())
    }


    /**
     * Builds the signed OrderRequest for issuing a card. Every amount and price comes from the
     * selected TransportationCard.
     */
    private fun getOrderRequest(payType: String, instanceId: String, selectedItem: GetPriceResponse.TransportationCard): OrderRequest {
        val request = OrderRequest()
        request.command = (SeConstants.CMD_CREATE_ORDER)
        request.caller = (SeConstants.DEFAULT_CALLER)
        request.spid = (SeConstants.DEFAULT_SPID)
        // The issuer id is looked up from the applet instance id, and the same instanceId is also
        // sent as appletAid.
        request.issuerid = (ResTool.getIssuerid(instanceId))
        request.payType = (payType)
        request.currency = (SeConstants.DEFAULT_CURRENCY)
        request.cplc = (ConfigTool.getCplc())
        request.appletAid = (instanceId)
        // The chip manufacturer is derived from the CPLC, which is fetched again here rather than
        // reused from the cplc line above.
        request.seChipManuFacturer = (CommonUtils.getSETypeByCPLC(ConfigTool.getCplc()))
        request.deviceModel = (ResTool.getVFCMobileVersion())
        // Uses ORDER_TYPE_ISSUE_AND_RECHARGE. The recharge builder uses ORDER_TYPE_RECHARGE
        // instead, and the two must not be swapped.
        request.changeType = (SeConstants.ORDER_TYPE_ISSUE_AND_RECHARGE)
        // The enroll and recharge amounts and prices are copied as given, and cardNo is never set
        // in this builder. The recharge builder, by contrast, sets cardNo and zeroes the enroll
        // fields.
        request.amountEnroll = (selectedItem.amountEnroll)
        request.priceEnroll = (selectedItem.priceEnroll)
        request.amountRecharge = (selectedItem.amountRecharge)
        request.priceRecharge = (selectedItem.priceRecharge)
        // Signing happens only after all order fields are filled in, for the same reason as in
        // buildGetQueryRequest.
        request.sign = (CommonUtils.getSignedString(SeConstants.STR_VFC_KEY, request))
        request.signType = (SeConstants.DEFAULT_SIGN_TYPE)
        CommonUtils.logJson(null, request)
        return request
    }

    /**
     * Builds the signed order query. Which optional field is sent depends on queryType.
     */
    private fun QueryOrders(instanceId: String, queryType: String, vfcOrderNo: String): QueryOrderRequest {
        val request = QueryOrderRequest()
        request.command = (SeConstants.CMD_QUERY_ORDER)
        request.caller = (SeConstants.DEFAULT_CALLER)
        request.spid = (SeConstants.DEFAULT_SPID)
        request.issuerid = (ResTool.getIssuerid(instanceId))
        request.deviceModel = (ResTool.getVFCMobileVersion())
        // When queryType is "1", orderStatus is set to "1" and orderNo is left unset, even if
        // vfcOrderNo is given.
        if (queryType == "1") {
            request.orderStatus = (queryType)
        }
        LogUtils.d("onRestart OrderNo:" + vfcOrderNo)
        // When queryType is "0", orderNo is sent only if vfcOrderNo is non-empty. For example,
        // queryType "0" with vfcOrderNo "" sets neither orderNo nor orderStatus, and any other
        // queryType also sets neither.
        if (queryType == "0" && vfcOrderNo.isNotEmpty()) {
            request.orderNo = (vfcOrderNo)
        }
        // The CPLC, appletAid and chip type follow the conditional fields, but they are still set
        // before signing, so the signature covers them.
        request.cplc = (ConfigTool.getCplc())
        request.appletAid = (instanceId)
        request.seChipManuFacturer = (CommonUtils.getSETypeByCPLC(ConfigTool.getCplc()))
        request.sign = (CommonUtils.getSignedString(SeConstants.STR_VFC_KEY, request))
        request.signType = (SeConstants.DEFAULT_SIGN_TYPE)
        CommonUtils.logJson(null, request)
        return request
    }

    /**
     * Builds the signed recharge order. It has the same header fields as getOrderRequest but uses
     * the caller's card number and amounts.
     */
    private fun getRechargeOrderRequest(payType: String, instanceId: String, cardNo: String, amountRecharge: String, denomination: String): OrderRequest {
        val request = OrderRequest()
        request.command = (SeConstants.CMD_CREATE_ORDER)
        request.caller = (SeConstants.DEFAULT_CALLER)
        request.spid = (SeConstants.DEFAULT_SPID)
        request.issuerid = (ResTool.getIssuerid(instanceId))
        request.payType = (payType)
        request.currency = (SeConstants.DEFAULT_CURRENCY)
        request.cplc = (ConfigTool.getCplc())
        request.appletAid = (instanceId)
        request.seChipManuFacturer = (CommonUtils.getSETypeByCPLC(ConfigTool.getCplc()))
        request.deviceModel = (ResTool.getVFCMobileVersion())
        request.changeType = (SeConstants.ORDER_TYPE_RECHARGE)
        // A recharge has no enrollment part, so both enroll fields are sent as the string "0".
        request.amountEnroll = ("0")
        request.priceEnroll = ("0")
        // cardNo is set only in this builder. The issue order leaves it unset.
        request.cardNo = (cardNo)
        request.amountRecharge = (amountRecharge)
        // The denomination argument becomes priceRecharge, while amountRecharge is passed through
        // as is. For example, arguments ("1000", "980") give amountRecharge "1000" and
        // priceRecharge "980".
        request.priceRecharge = (denomination)
        request.sign = (CommonUtils.getSignedString(SeConstants.STR_VFC_KEY, request))
        request.signType = (SeConstants.DEFAULT_SIGN_TYPE)
        CommonUtils.logJson(null, request)
        return request
    }

    /**
     * This variant builds the body from a caller-supplied map instead of a typed body, and passes
     * partnerId through to the service.
     */
    fun initRequestAidl(partnerId: String, map: Map<String, String>): Observable<ApduResult> {
        // The map is turned into a body by BaseBody().mapToBody, so its keys and values reach the
        // service without typed validation here.
        return RetrofitManager.service.initRequest(partnerId, BaseBody().mapToBody(map))
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Same request as requestScript, with partnerId passed through.
     */
    fun requestScriptAidl(partnerId: String, requestBody: RequestScriptBody): Observable<ApduResult> {
        // Uses the same RequestScriptBody.toBody() as requestScript and adds partnerId as an extra
        // argument.
        return RetrofitManager.service.requestScript(partnerId, requestBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Map-based counterpart of getOrderStatus, with the same endpoint and result type.
     */
    fun getOrderStatusAidl(map: Map<String, String>): Observable<HistoryResult> {
        return RetrofitManager.service.getOrderStatus(BaseBody().mapToBody(map))
                .compose(SchedulerUtils.ioToMain())
    }
    fun getTransactionAmtAidl(map: Map<String, String>): Observable<TransactionAmtResult> {
        return RetrofitManager.service.getTransactionAmt(BaseBody().mapToBody(map))
                .compose(SchedulerUtils.ioToMain())
    }
    fun getOrderDetailAidl(map: Map<String, String>): Observable<OrderResult> {
        return RetrofitManager.service.getOrderDetail(BaseBody().mapToBody(map))
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The EseFormatBody is converted with toBody() and returns a CommonResult, the same result
     * type as refund.
     */
    fun eseFormat(eseFormatBody: EseFormatBody): Observable<CommonResult> {
        return RetrofitManager.service.eseFormat(eseFormatBody.toBody())
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The order number is passed to the service directly, with no body object wrapped around it.
     */
    fun refund(snbOrderNo: String): Observable<CommonResult> {
        return RetrofitManager.service.refund(snbOrderNo)
                .compose(SchedulerUtils.ioToMain())
    }
}
