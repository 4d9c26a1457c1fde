/*
 * Loading screen that decides where the user goes next from the stored card lists, first syncing
 * with the secure element when no cards are stored. If none are stored, it registers for the
 * connect callback, and the steps run in order: onConnected asks the presenter for CPLC, getCplc
 * asks for installed cards, and getInstalledCardComplete forwards. It forwards to
 * SwipeCardActivity with the Mifare AIDs, or to SelectedActivity when there are none. The
 * presenter is created in initData and used from initView and the callbacks, so initData must run
 * first. Each failure shows a toast and finishes the screen.
 */
package cn.ixlalor.wallet.activity.mifarecard;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.DialogTool;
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

/**
 * 加载门禁卡数据，完成后跳转到刷卡或选卡界面
 */
public class LoadingMifareCardActivity extends BaseActivity implements
          LoadingBusCardContract.View, INfcService.OnConnectCallBack {
    private static final String TAG = "LoadingMifareCardActivity";
    private LoadingBusCardPresenter mPresenter = null;
    private AVLoadingIndicatorView mLoadView;
    /**
     * Counts CPLC requests made from onConnected. Three are allowed, and a later successful
     * connect gives up. A count of 0 also tells onStart that no request was made yet.
     */
    private byte mConnectCount = 0;//尝试连接次数
    @Override
    public int layoutId() {
        return R.layout.activity_empty_loading;
    }

    @Override
    public CharSequence initTitle() {
        return "";
    }

    @Override
    public void handlerRxEvent(Object event) {

    }

    @Override
    public void initView() {
        mLoadView = findViewById(R.id.avi_loading);
        LogUtils.INSTANCE.d(TAG, "release, version: 2.7.4-1211-1956");
        // The full card list decides whether a sync is needed; only when it is non-empty does the
        // Mifare subset pick the destination.
        ArrayList<String> allInstalledCards = CmSpUtils.getInstance().getInstalledAllCards();

        if (allInstalledCards == null || allInstalledCards.isEmpty()) {
            //如果没有卡片，同步一次
            LogUtils.INSTANCE.d(TAG, "no mifare cards");
            if (ConfigTool.INSTANCE.isNFCEnable(this)
                      && ConfigTool.INSTANCE.isDefaultPaymentApp(this)) {
                // Loading stays visible until getInstalledCardComplete or a CPLC failure hides it.
                showLoadingView();
                LocalService.Companion.getInstance().setConnectCallBack(this);
            } else {
                // With NFC off or this app not the default payment app, the presenter's
                // environment check runs instead of connecting.
                mPresenter.checkWalletEnvAndRequestData(true);
            }
            return;
        }
        ArrayList<String> aids = CmSpUtils.getInstance().getInstalledMifareCards();
        // Cards are stored but none are Mifare, so the user goes to card selection.
        if (aids == null || aids.isEmpty()) {
            startActivity(new Intent(this, SelectedActivity.class));
            finish();
        } else {
            LogUtils.INSTANCE.d(TAG, "Mifare card aids : " + Arrays.toString(aids.toArray()));
            jumpToSwipeCard(aids);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A screen still waiting for its first connection (loading shown, no CPLC asked yet)
        // listens again when it comes back.
        if (mConnectCount == 0 && null != mLoadView && mLoadView.getVisibility() == View.VISIBLE) {
            LocalService.Companion.getInstance().setConnectCallBack(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed on stop and again on destroy, so a stopped screen receives no
        // connect callbacks; onStart listens again while the screen still waits.
        LocalService.Companion.getInstance().removeConnectCallBack(this);
    }

    @Override
    public void initData() {
        if (null == mPresenter) {
            mPresenter = new LoadingBusCardPresenter();
            mPresenter.attachView(this);
        }
    }

    /**
     * Finishing after starting the swipe screen keeps this loading screen out of the back stack.
     */
    private void jumpToSwipeCard(ArrayList<String> installedCardsArray) {
        Intent intent = new Intent(LoadingMifareCardActivity.this, SwipeCardActivity.class);
        intent.putExtra("from", 1);
        intent.putStringArrayListExtra("installed_card_aids", installedCardsArray);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaching before dropping the reference stops the presenter from calling back into a
        // destroyed screen; the connect callback is removed for the same reason.
        if (null != mPresenter) {
            mPresenter.detachView();
            mPresenter = null;
        }
        LocalService.Companion.getInstance().removeConnectCallBack(this);
        super.onDestroy();
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void getInstalledCardComplete(boolean isSuccess) {
        // hideLoadingView also nulls mLoadView, so from here on showLoadingView does nothing and
        // onStart no longer re-registers.
        hideLoadingView();
        if (isSuccess) {
            ArrayList<String> aids = CmSpUtils.getInstance().getInstalledMifareCards();
            if (aids.isEmpty()) {
                startActivity(new Intent(this, SelectedActivity.class));
                finish();
            } else {
                LogUtils.INSTANCE.d(TAG, "Mifare card aids : " + Arrays.toString(aids.toArray()));
                jumpToSwipeCard(aids);
            }
        } else {
            Toast.makeText(this,
                      getString(R.string.toast_request_failure), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void start() {

    }


    @Override
    public void getCplc(String cplc) {
        // A CPLC equal to the string "null" counts as failure and closes the screen; any other
        // value moves on to fetching installed cards.
        if (cplc.equals("null")) {
            hideLoadingView();
            Toast.makeText(this, getString(R.string.cplc_failure_tip),
                              Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mPresenter.getInstalledCards(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the default-payment request both conditions are checked again, and
        // failure closes the screen. On return from the NFC request only the default-payment state
        // is checked, and if it is unmet the screen stays open without connecting.
        if (requestCode == DialogTool.REQUEST_DEFAULT_PAYMENT_CODE) {
            if (ConfigTool.INSTANCE.isNFCEnable(this)
                      && ConfigTool.INSTANCE.isDefaultPaymentApp(this)) {
                LogUtils.INSTANCE.d(TAG, "REQUEST_DEFAULT_PAYMENT_CODE: NFC和默认付款方式设置成功");
                showLoadingView();
                LocalService.Companion.getInstance().setConnectCallBack(this);
            } else {
                Toast.makeText(this,
                          getString(R.string.open_nfc_tip), Toast.LENGTH_SHORT).show();
                finish();
            }

        } else if (requestCode == DialogTool.REQUEST_OPEN_NFC_CODE) {
            if (ConfigTool.INSTANCE.isDefaultPaymentApp(this)) {
                LogUtils.INSTANCE.d(TAG, "REQUEST_OPEN_NFC_CODE: NFC和默认付款方式设置成功");
                showLoadingView();
                LocalService.Companion.getInstance().setConnectCallBack(this);
            }
        }
    }

    @Override
    public void onConnected(boolean isSuccess) {
        // With the presenter already detached in onDestroy, late connect callbacks are ignored.
        if (null != mPresenter) {
            // 安全传输通道建立成功后获取SE芯片的CPLC信息
            if (isSuccess) {
                // The count grows after each request, so requests go out with counts 0, 1 and 2. A
                // fourth successful connect finds 3 and finishes with the connect-failure toast.
                if (mConnectCount < 3) {
                    mPresenter.getCplcAsyn();
                    mConnectCount++;
                } else {
                    Toast.makeText(this, getString(R.string.se_connect_failed), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(this, getString(R.string.se_connect_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    /**
     * 隐藏loading动画
     */
    private void hideLoadingView() {
        // Nulling the view makes any later hide or show call a no-op and turns off onStart's
        // re-registration check.
        if (null != mLoadView) {
            mLoadView.hide();
            mLoadView.setVisibility(View.GONE);
            mLoadView = null;
        }
    }

    /**
     * 显示loading动画
     */
    private void showLoadingView() {
        if (null != mLoadView) {
            mLoadView.setVisibility(View.VISIBLE);
            mLoadView.show();
        }
    }
}
