/*
 * Receives the payment result that the WeChat SDK delivers to this activity, turns a successful
 * pay response into an app-local broadcast, then closes. Both onCreate and onNewIntent hand the
 * intent to the SDK, which calls back onReq or onResp.
 */
package cn.ixlalor.wallet.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.ixlalor.wallet.utils.LogUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调 (<applicationId>.wxapi.WXPayEntryActivity, started by WeChat).
 * A successful payment is broadcast as PAY_RESULT_ACTION, which IssueCardActivity and
 * RechargeActivity wait for; failures and cancels send nothing. No layout: it finishes at once.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, APP_ID)
        // handleIntent returns false for an intent the SDK cannot parse; the activity closes here
        // then, since no callback will come to finish it.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updating the stored intent keeps getIntent in step with the intent now being handled.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        LogUtils.d(TAG, "onResp type: ${resp.type}, errCode: ${resp.errCode}")
        // Only a pay-type response with ERR_OK is broadcast; setPackage confines delivery to
        // receivers in this app.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendBroadcast(Intent(PAY_RESULT_ACTION).setPackage(packageName))
        }
        finish()
    }

    companion object {
        private const val TAG = "WXPayEntryActivity"
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val PAY_RESULT_ACTION = "cn.ixlalor.wallet.payresult"
    }
}
