/*
 * Decides where the wallet goes at launch: to the swipe-card screen with the installed bus card
 * ids, to the add-card screen, or to a failure toast and exit. It first checks the card lists
 * cached in shared preferences. Only when nothing is cached does it connect to the secure element,
 * and then only if NFC is on and this app is the default payment app. A connection leads to
 * getCplc, which asks the presenter for the installed cards, and the answer arrives in
 * getInstalledCardComplete. The connect callback is set while waiting and removed on stop and on
 * destroy, and the loading view doubles as the "still waiting" flag.
 */
package cn.ixlalor.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.DialogTool;
import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.activity.mvp.LoadingBusCardContract;
import cn.ixlalor.wallet.activity.mvp.LoadingBusCardPresenter;
import cn.ixlalor.wallet.activity.swipecard.SwipeCardActivity;
import cn.ixlalor.wallet.base.BaseActivity;
import cn.ixlalor.wallet.omapi.base.INfcService;
import cn.ixlalor.wallet.omapi.base.LocalService;
import cn.ixlalor.wallet.utils.CmSpUtils;
import cn.ixlalor.wallet.utils.LogUtils;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;

public class LoadingBusCardActivity extends BaseActivity implements
        LoadingBusCardContract.View, INfcService.OnConnectCallBack {

    private static final String TAG = "LoadingBusCardActivity";
    /**
     * Counts the connected results acted on; onStart sets the callback again only while this is
     * still zero.
     */
    private byte mConnectCount = 0;// 发起连接的次数
    /**
     * Created in initData and released in onDestroy; the callbacks check it for null so a result
     * that comes after destroy is dropped.
     */
    private LoadingBusCardPresenter mPresenter;
    /**
     * Hidden and set to null by hideLoadingView, so a null here also means the wait is over and
     * onStart stops setting the callback again.
     */
    private AVLoadingIndicatorView mLoadView;

    @Override
    public void start() {
    }


    @Override
    public void handlerRxEvent(Object value) {
    }

    @Override
    public int layoutId() {
        return R.layout.activity_empty_loading;
    }

    @Override
    public CharSequence initTitle() {
        return "";
    }

    @Override
    public void initView() {
        mLoadView = findViewById(R.id.avi_loading);

        LogUtils.INSTANCE.d(TAG, "release, version: 2.7.4-1211-1956");

        //这里去做一次判断逻辑
        // 先去获取本地公交卡缓存(SP中)
        ArrayList<String> allCards = CmSpUtils.getInstance().getInstalledAllCards();

        // A null or empty list of all cards means there is no cache, so the card list has to be
        // read from the secure element.
        if (allCards == null || allCards.isEmpty()) {//第一次使用例如,清空数据后
            LogUtils.INSTANCE.d(TAG, "no bus cards");
            // Both settings are needed to reach the secure element; otherwise the presenter checks
            // the environment, and the request codes handled in onActivityResult come back here to
            // retry.
            if (ConfigTool.INSTANCE.isNFCEnable(this) &&
                    ConfigTool.INSTANCE.isDefaultPaymentApp(this)) {
                showLoadingView();
                // Registering the callback starts the wait; onConnected then drives the flow.
                LocalService.Companion.getInstance().setConnectCallBack(this);
            } else {
                // mPresenter must already be set by initData when this runs.
                mPresenter.checkWalletEnvAndRequestData(false);
            }

        } else {
            ArrayList<String> installedBusCards =
                    CmSpUtils.getInstance().getInstalledBusCards();
            // Cards exist in the cache but none is a bus card, so the user is sent to add one and
            // this screen closes.
            if (installedBusCards == null || installedBusCards.isEmpty()) {
                Intent intent = new Intent(this, AddBusCardActivity.class);//公交卡都没有的添加
                startActivity(intent);
                finish();
            } else {
                LogUtils.INSTANCE.d(TAG, "sp bus cards: " + Arrays.toString(installedBusCards.toArray()));
                jumpToSwipeCard(CmSpUtils.getInstance().getInstalledBusCards());
            }
        }
    }


    @Override
    public void showError(String msg) {

    }

    @Override
    public void initData() {
        // The guard keeps a repeated initData from attaching a second presenter.
        if (mPresenter == null) {
            mPresenter = new LoadingBusCardPresenter();
            mPresenter.attachView(this);
        }
    }


    /**
     * Passes the card ids under "installed_card_aids" with "from" set to 0, then closes so that
     * Back does not return to this loading screen.
     */
    private void jumpToSwipeCard(ArrayList<String> installedBusCards) {
        Intent intent = new Intent(this, SwipeCardActivity.class);
        intent.putExtra("from", 0);
        intent.putStringArrayListExtra("installed_card_aids",
                installedBusCards);
        // Resolves each id to its card name only for the log; the intent is not changed.
        for (int i = 0; i < installedBusCards.size(); i++) {
            String cardNameById = ResTool.INSTANCE.getCardNameById(installedBusCards.get(i),
                    this, null, false);
            LogUtils.INSTANCE.d(TAG, "已安装卡片列表: "
                    + installedBusCards.get(i) + "  " + cardNameById);
        }

        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }

        // Removed even if onStop already did so, so the service never keeps this finished activity
        // as its callback.
        LocalService.Companion.getInstance().removeConnectCallBack(this);
        super.onDestroy();
    }

    @Override
    public void getInstalledCardComplete(boolean success) {
        // The loading view is hidden before branching, which also clears mLoadView, so onStart
        // will not register the callback again.
        hideLoadingView();

        if (success) {
            ArrayList<String> installedBusCards =
                    CmSpUtils.getInstance().getInstalledBusCards();
            // The presenter's result is read back from shared preferences, not passed in.
            if (installedBusCards.isEmpty()) {
                Intent intent = new Intent(this, AddBusCardActivity.class);
                startActivity(intent);
                finish();
            } else {
                LogUtils.INSTANCE.d(TAG, "Bus card aids : " +
                        Arrays.toString(installedBusCards.toArray()));
                jumpToSwipeCard(installedBusCards);
            }
        } else {
            // A failed read shows a toast and closes the screen; there is no retry.
            Toast.makeText(this, this.getString(R.string.toast_request_failure),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void getCplc(String cplc) {
        // The literal text "null" marks a failed card connection, in which case the screen hides
        // the spinner, shows a toast and closes.
        if (cplc.equals("null")) {//Scard connect failure
            hideLoadingView();
            Toast.makeText(this, this.getString(R.string.cplc_failure_tip),
                    Toast.LENGTH_SHORT).show();
            finish();//exit
        } else {
            // A valid CPLC moves the flow on to reading the installed cards, which ends in
            // getInstalledCardComplete.
            mPresenter.getInstalledCards(false);
        }
    }

    // 666: default payment settings request, 777: open NFC request
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DialogTool.REQUEST_DEFAULT_PAYMENT_CODE) {
            // After the default-payment dialog both settings are checked again; if either is still
            // missing the screen closes with a hint.
            if (ConfigTool.INSTANCE.isNFCEnable(this) &&
                    ConfigTool.INSTANCE.isDefaultPaymentApp(this)) {
                LogUtils.INSTANCE.d(TAG, "REQUEST_DEFAULT_PAYMENT_CODE: NFC和默认付款方式设置成功");
                showLoadingView();
                LocalService.Companion.getInstance().setConnectCallBack(this);
            } else {
                Toast.makeText(this, this.getString(R.string.open_nfc_tip),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

        } else if (requestCode == DialogTool.REQUEST_OPEN_NFC_CODE) {
            // After the NFC dialog only the default-payment setting is checked; if it is not set,
            // nothing happens and the screen stays open.
            if (ConfigTool.INSTANCE.isDefaultPaymentApp(this)) {
                LogUtils.INSTANCE.d(TAG, "REQUEST_OPEN_NFC_CODE: NFC和默认付款方式设置成功");
                showLoadingView();
                LocalService.Companion.getInstance().setConnectCallBack(this);
            }
        }


    }

    @Override
    protected void onStart() {
        // onStart runs after stop; the conditions below make the callback come back only while the
        // first connection is still awaited.
        super.onStart();
        // Still waiting for the secure element (spinner shown, no connection taken yet): the
        // callback removed on stop is set again, and a connection made meanwhile is told at once.
        if (mLoadView != null && mLoadView.getVisibility() == View.VISIBLE && mConnectCount == 0) {
            LocalService.Companion.getInstance().setConnectCallBack(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed on stop as well as on destroy, so connection results are not
        // taken while the screen is stopped; onStart sets it again while still waiting.
        LocalService.Companion.getInstance().removeConnectCallBack(this);
    }

    /**
     * Each connected result counts as one attempt. For example, the first three true results
     * request the CPLC and raise the count to 1, 2 and 3. A fourth true result, or any false one,
     * shows the failure toast and closes the screen.
     */
    @Override
    public void onConnected(boolean isConnect) {
        LogUtils.INSTANCE.d(TAG, "isConnect: " + isConnect);

        if (mPresenter != null) {
            // mConnectCount is a byte, but it stops at 3, so it cannot overflow.
            if (isConnect && mConnectCount < 3) {//三次机会
                mPresenter.getCplcAsyn();
                mConnectCount += 1;
            } else {
                Toast.makeText(this, this.getString(R.string.se_connect_failed),
                        Toast.LENGTH_SHORT).show();
                finish();//exit if SE is error
            }
        }
    }

    /**
     * Showing the view also marks the screen as waiting for the secure element, which onStart
     * relies on.
     */
    private void showLoadingView() {
        if (mLoadView != null) {
            mLoadView.setVisibility(View.VISIBLE);
            mLoadView.show();
        }
    }

    private void hideLoadingView() {
        if (mLoadView != null) {
            mLoadView.hide();
            mLoadView.setVisibility(View.GONE);
            // Clearing the field makes this one-shot: later show and hide calls do nothing, and
            // the onStart check fails from here on.
            mLoadView = null;
        }
    }

}
