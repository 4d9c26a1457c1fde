/*
 * Runs an Alipay payment by requesting an order number from ApiModel. On response code 0000 it
 * passes the signed data to PayTask.payV2, which needs the attached view to be an Activity. The
 * result map, tagged with snb_order_no, goes to getAlipayOrder; any other response code, or any
 * error, goes to getAlipayResult.
 */
package cn.ixlalor.wallet.aidl

import android.app.Activity
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.OrderNoBody
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils
import com.alipay.sdk.app.PayTask

class TransparentPresenter : BasePresenter<TransparentContract.View>(), TransparentContract.Presenter {

    private var TAG = "TranslatePresenter"

    fun alipay(appCode: String, orderType: Int, paymentAmount: Int) {
        val disposable = ApiModel.getOrderNo(OrderNoBody(appCode, orderType, paymentAmount, "07"))!!
                .map { if (it.resp_code == "0000") {
                        val result = PayTask(mRootView as Activity).payV2(it.resp_data.signed_data, true)
                        val r2 = result as MutableMap
                        r2.put("snb_order_no", it.resp_data.snb_order_no)
                        return@map r2
                    } else {
                        return@map it.resp_code
                    }
                }
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    // A String here is the failing resp_code from the map step, appended to the
                    // failure message; a Map is the payment result.
                    if (it is String) {
                        mRootView?.getAlipayResult(ResultCodeConstant.ALIPAY_PAY_ORDER_FAILED, ResultCodeConstant.ALIPAY_PAY_ORDER_FAILED_MSG + it)
                    } else if (it is Map<*, *>) {
                        mRootView?.getAlipayOrder(it)
                    }
                }, {
                    LogUtils.e(TAG, "throwable: ${it.localizedMessage}")
                    mRootView?.getAlipayResult(ResultCodeConstant.ALIPAY_PAY_FAILED, ResultCodeConstant.ALIPAY_PAY_FAILED_MSG)
                })
        addSubscription(disposable)
    }
}
