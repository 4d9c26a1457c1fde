/*
 * Starts a payment from intent extras without showing a layout and reports the outcome by a
 * broadcast limited to this app's package. onCreate styles the window, then initData attaches a
 * TransparentPresenter and either calls its alipay method or reports missing parameters at once.
 * The presenter answers through getAlipayOrder when it has a result and through getAlipayResult on
 * failure. Each of these sends its broadcast and finishes the activity, and onDestroy detaches the
 * presenter.
 */
package cn.ixlalor.wallet.aidl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.activity.mvp.ProcessContract;
import cn.ixlalor.wallet.utils.LogUtils;

import java.util.Map;

public class TransparentActivity extends Activity implements ProcessContract.View, TransparentContract.View {
    private final String TAG = "TransparentActivity";
    private TransparentPresenter mPresenter;
    private String mInstanceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.INSTANCE.d(TAG, "alipay transparent activity onCreate");

        setWindowStyle();
        initData();
    }

    /**
     * requestWindowFeature has to run before any content is set, which is why onCreate calls this
     * before anything else.
     */
    private void setWindowStyle(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // These flags let content extend under the status and navigation bars. The transparent bar
        // colours set below take effect only because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
    }

    private void initData() {
        if (mPresenter == null) {
            mPresenter = new TransparentPresenter();
            mPresenter.attachView(this);
        }

        mInstanceId = getIntent().getStringExtra("instanceId");
        String amount = getIntent().getStringExtra("amount");
        int orderType = getIntent().getIntExtra("orderType", -1);
        String actionType = getIntent().getStringExtra("actionType");
        // The payment starts only when all four extras are present, with -1 marking a missing
        // orderType. Otherwise the failure broadcast is sent and the activity finishes.
        if (mInstanceId != null && amount != null && orderType != -1 && actionType != null) {
            LogUtils.INSTANCE.d(TAG, "instanceId = " + mInstanceId + ", amount = " + amount + ", orderType = " + orderType + ", actionType = " + actionType);
            // amount must be a plain integer string: "100" is passed as 100, while a value such as
            // "1.00" makes Integer.parseInt throw. actionType is required by the check above but
            // is only logged. The app code comes from the instance id.
            mPresenter.alipay(ResTool.INSTANCE.getAppCodeByInstanceId(mInstanceId), orderType, Integer.parseInt(amount));
        } else {
            getAlipayResult(ResultCodeConstant.PARAMS_NOT_EMPTY, ResultCodeConstant.PARAMS_NOT_EMPTY_MSG);
        }

    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * Both map values are cast to String, so each key must hold a string or be absent, and a
     * missing key sends a null extra. setPackage keeps the broadcast inside this app.
     */
    @Override
    public void getAlipayOrder(Map<?, ?> map) {
        String resultStatus = (String) map.get("resultStatus");
        String orderNo = (String) map.get("snb_order_no");
        LogUtils.INSTANCE.d(TAG, "resultStatus = " + resultStatus + ", orderNo = " + orderNo);

        Intent intent = new Intent(ResultCodeConstant.RECEIVER_ACTION_ALIPAY_PAYMENT);
        intent.putExtra("resultStatus", resultStatus);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("instanceId", mInstanceId);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    /**
     * The three ProcessContract callbacks are left empty. This activity reports only through its
     * two broadcast methods.
     */
    @Override
    public void updateProgress(String msg) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showResult(String msg) {

    }

    /**
     * Used both for presenter failures and for the missing-parameter case in initData. Receivers
     * get errcode and errmsg but no instanceId.
     */
    @Override
    public void getAlipayResult(int result, String msg) {
        Intent intent = new Intent(ResultCodeConstant.RECEIVER_ACTION_ALIPAY_PAYMENT_FAILED);
        intent.putExtra("errcode", result);
        intent.putExtra("errmsg", msg);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

}
