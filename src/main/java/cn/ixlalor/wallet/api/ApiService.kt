/*
 * Declares the Retrofit endpoints the wallet uses to talk to its backend services. Calls typed as
 * Observable run when subscribed, while Call results must be executed or enqueued by the caller.
 * JSON-bodied calls serialize their typed request object, RequestBody calls send whatever bytes
 * and content type the caller built, and form calls send URL-encoded fields. Relative paths
 * without a leading slash are resolved against the client's base URL.
 */
package cn.ixlalor.wallet.api

import cn.ixlalor.wallet.activity.common.CommonResponse
import cn.ixlalor.wallet.activity.model.DeleteCardRequest
import cn.ixlalor.wallet.activity.model.GetPriceRequest
import cn.ixlalor.wallet.activity.model.GetPriceResponse
import cn.ixlalor.wallet.activity.model.LoadInstallRequest
import cn.ixlalor.wallet.activity.model.OrderRequest
import cn.ixlalor.wallet.activity.model.OrderResponse
import cn.ixlalor.wallet.activity.model.PersonalizedRequest
import cn.ixlalor.wallet.activity.model.QueryOrderRequest
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.activity.model.QueryResponse
import cn.ixlalor.wallet.activity.model.ReFundRequest
import cn.ixlalor.wallet.activity.model.RechargeRequest
import cn.ixlalor.wallet.activity.model.SPGetAPDURequest
import cn.ixlalor.wallet.api.beam.ApduResult
import cn.ixlalor.wallet.api.beam.CardNoResult
import cn.ixlalor.wallet.api.beam.Cards
import cn.ixlalor.wallet.api.beam.CityListResult
import cn.ixlalor.wallet.api.beam.CommonResult
import cn.ixlalor.wallet.api.beam.HistoryResult
import cn.ixlalor.wallet.api.beam.InstalledCardResult
import cn.ixlalor.wallet.api.beam.OrderNoResult
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.api.beam.TSMCommandList
import cn.ixlalor.wallet.api.beam.TransactionAmtResult
import cn.ixlalor.wallet.api.beam.VerifyResult
import cn.ixlalor.wallet.base.BaseResponse
import cn.ixlalor.wallet.base.SPBaseRequest

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Each method maps one HTTP request; several share a path and differ only in request body type and
 * response type.
 */
interface ApiService {

    /**
     * Every call to sptsm/dispacher posts to the same path, so the operation can only be told
     * apart by the serialized body.
     */
    @POST("sptsm/dispacher")
    fun query(@Body queryRequest: SPBaseRequest): Observable<QueryResponse>

    @POST("sptsm/dispacher")
    fun deleteCard(@Body deleteCardRequest: DeleteCardRequest): Call<CommonResponse>

    @POST("sptsm/dispacher")
    fun queryOrder(@Body queryOrderRequest: QueryOrderRequest): Observable<QueryOrderResponse>

    /**
     * Same request as queryOrder, but as a Call for callers that need to execute it directly
     * rather than subscribe.
     */
    @POST("sptsm/dispacher")
    fun queryOrder2(@Body queryOrderRequest: QueryOrderRequest): Call<QueryOrderResponse>

    /**
     * Kotlin overload resolution picks this refund when given a ReFundRequest; the String overload
     * further down posts a form field to order/refund instead.
     */
    @POST("sptsm/dispacher")
    fun refund(@Body reFundRequest: ReFundRequest): Call<BaseResponse>

    @POST("sptsm/dispacher")
    fun loadInstall(@Body installRequest: LoadInstallRequest): Call<CommonResponse>

    @POST("sptsm/dispacher")
    fun personalized(@Body personalizedRequest: PersonalizedRequest): Call<CommonResponse>

    @POST("sptsm/dispacher")
    fun recharge(@Body rechargeRequest: RechargeRequest): Call<CommonResponse>

    @POST("sptsm/dispacher")
    fun getAPDU(@Body request: SPGetAPDURequest): Call<CommonResponse>

    @POST("sptsm/dispacher")
    fun createOrder(@Body orderRequest: OrderRequest): Observable<OrderResponse>

    /**
     * The static header base: user is added to every request of the three SMS and card list calls.
     */
    @Headers("base:user")
    @POST("smsChannel/sendSmsRandom")
    @FormUrlEncoded
    fun getVerificationCode(@Field("requestParam") json: String): Observable<VerifyResult>

    @Headers("base:user")
    @POST("smsChannel/verifSmsRandom")
    @FormUrlEncoded
    fun verifySMSRandom(@Field("requestParam") json: String): Observable<VerifyResult>

    @Headers("base:user")
    @POST("cardManager/cardListQuery")
    @FormUrlEncoded
    fun getCardList(@Field("requestParam") json: String): Observable<Cards>

    @POST("sptsm/dispacher")
    fun getIssueAndRechargePrice(@Body request: GetPriceRequest): Call<GetPriceResponse>

    /**
     * With no declared body, Retrofit sends an empty body for this POST.
     */
    @POST("notification/push_action")
    fun pushAction(): Observable<CommonResult>

    @POST("order/get_order_status")
    fun getOrderStatus(@Body body: RequestBody): Observable<HistoryResult>

    @POST("order/get_order_detail")
    fun getOrderDetail(@Body body: RequestBody): Observable<OrderResult>

    @POST("order/get_transaction_amt")
    fun getTransactionAmt(@Body body: RequestBody): Observable<TransactionAmtResult>

    @POST("order/get_order_no")
    fun getOrderNo(@Body body: RequestBody): Observable<OrderNoResult>

    @FormUrlEncoded
    @POST("order/refund")
    fun refund(@Field("snb_order_no") snbOrderNo: String): Observable<CommonResult>

    @GET("card/get_installed_cards")
    fun getInstalledCards(): Observable<InstalledCardResult>

    /**
     * The header base: tsm is attached here and on createAmsd; both post to the same SEI_TSM/ota
     * path and differ only in the RequestBody content.
     */
    @Headers("base:tsm")
    @POST("SEI_TSM/ota")
    fun unlockAmsd(@Body body: RequestBody): Observable<TSMCommandList>

    @Headers("base:tsm")
    @POST("SEI_TSM/ota")
    fun createAmsd(@Body body: RequestBody): Observable<TSMCommandList>

    @POST("order/notify_order_status")
    fun notifyOrderStatus(): Observable<CommonResult>

    @POST("card/get_card_no")
    fun getCardNoForBJ(@Body body: RequestBody): Observable<CardNoResult>

    @POST("card/get_card_list")
    fun getCardListForLNT(@Body body: RequestBody): Observable<CityListResult>

    /**
     * This overload adds the x-snbps-partner-id header; the version below sends the same request
     * without it.
     */
    @POST("script/init_request")
    fun initRequest(@Header("x-snbps-partner-id") partnerId:String, @Body body: RequestBody):Observable<ApduResult>

    @POST("script/init_request")
    fun initRequest(@Body body: RequestBody):Observable<ApduResult>

    @POST("script/request_script")
    fun requestScript(@Header("x-snbps-partner-id") partnerId:String, @Body body: RequestBody):Observable<ApduResult>

    @POST("script/request_script")
    fun requestScript(@Body body: RequestBody):Observable<ApduResult>

    @POST("notification/ese_format")
    fun eseFormat(@Body body: RequestBody):Observable<CommonResult>
}
