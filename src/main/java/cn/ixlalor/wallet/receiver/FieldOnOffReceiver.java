/*
 * Reacts to NFC field-on broadcasts by waking the screen if it is off and opening
 * FieldOnCardActivity with the installed card AIDs read from CmSpUtils. If either stored card list
 * is empty, it asks LoadingBusCardPresenter to fetch the installed cards, and the presenter's
 * getInstalledCardComplete callback then launches the activity. A static timestamp drops repeat
 * field-on broadcasts that arrive within 2 s, and the CommonConstants flags suppress the launch
 * while the door-card entry page or swipe page is already open. Field-off broadcasts are only
 * logged.
 */
package cn.ixlalor.wallet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.WalletApplication;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.mvp.LoadingBusCardContract;
import cn.ixlalor.wallet.activity.mvp.LoadingBusCardPresenter;
import cn.ixlalor.wallet.activity.swipecard.FieldOnCardActivity;
import cn.ixlalor.wallet.utils.CmSpUtils;
import cn.ixlalor.wallet.utils.CommonConstants;
import cn.ixlalor.wallet.utils.LogUtils;

import java.util.ArrayList;

public class FieldOnOffReceiver extends BroadcastReceiver implements LoadingBusCardContract.View {
    private static final String TAG = "FieldOnOffReceiver";

    /**
     * Static, so the 2 s window is shared by every instance of this receiver in the process rather
     * than reset per instance.
     */
    private static long mOperateCardLastTime = 0;//刷卡时间点
    private int mIntervalTime = 2000;//2s内重复刷卡过滤掉
    /**
     * Kept so the asynchronous getInstalledCardComplete callback has a context to start the
     * activity with; it is still null if onReceive returned before this assignment.
     */
    private Context mContext;

    private LoadingBusCardPresenter mPresenter;

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * 如果是门禁卡待录入界面,则不拉起刷卡页
         */
        if (CommonConstants.IS_ENTER_ACTIVITY_START) {
            LogUtils.INSTANCE.e(TAG,"如果是门禁卡待录入界面,则不拉起刷卡页");
            return;
        }
        mContext = context;
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        if ((action.equals(CommonConstants.ACTION_RF_FIELD_ON_DETECTED))
                || (action.equals(CommonConstants.ACTION_FIELD_ON_OFF))) {
            /**
             * 刷卡时间不能小于2s
             */
            if(Math.abs(System.currentTimeMillis() - mOperateCardLastTime) < mIntervalTime) {
                LogUtils.INSTANCE.e(TAG,"刷卡 time < 2s");
                return;
            }
            // The timestamp is set as soon as the 2 s check passes, before the screen and
            // swipe-page checks, so a broadcast that later returns early still opens a new window.
            // Example: last=10000, now=11500, |1500|<2000 drops the broadcast; Math.abs also drops
            // one whose clock reads 1000 ms earlier.
            mOperateCardLastTime = System.currentTimeMillis();
            /**
             * 刷卡若手机为息屏状态，则要求手机点亮屏幕
             */
            PowerManager powerManager = (PowerManager) WalletApplication.Companion.getContext().getSystemService(Context.POWER_SERVICE) ;
            if(powerManager != null) {
                // isInteractive exists from API 20; older systems fall back to isScreenOn.
                boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn(); // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
                if (!isScreenOn) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquire, so
                    // releasing right away still leaves the screen lit.
                    PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"opwallet");
                    wl.acquire(1000); //点亮屏幕
                    wl.release(); //任务结束后释放
                    LogUtils.INSTANCE.e(TAG,"唤醒手机亮屏");
                }
            }
            LogUtils.INSTANCE.d(TAG,"action: nfc field on");
            // Checked after the wake-up, so a repeat tap still lights the screen even when the
            // swipe page is already showing.
            if(CommonConstants.IS_SWIPE_ACTIVITY_START == 1) {
                LogUtils.INSTANCE.e(TAG,"刷卡页已经启动,后面的调用忽略");
                return;
            }

            // Created lazily and attached once per receiver instance; it is detached only after a
            // successful launch in getInstalledCardComplete.
            if(mPresenter == null) {
                mPresenter = new LoadingBusCardPresenter();
                this.mPresenter.attachView(this);
            }

            // 如果不是默认支付应用提示用户
            if(!ConfigTool.INSTANCE.isDefaultPaymentApp(context)) {
                // Only a hint: the flow continues whether or not this app is the default payment
                // app.
                Toast.makeText(context, mContext.getString(R.string.set_default_payment_tip), Toast.LENGTH_SHORT).show();
            }
            ArrayList<String> cardAids = CmSpUtils.getInstance().getInstalledAllCards();
            // A refetch happens if either the all-cards list or the bus-cards list is empty, but
            // the launch passes only the all-cards list.
            if(cardAids.isEmpty() || CmSpUtils.getInstance().getInstalledBusCards().isEmpty()) {
                //如果为空则重新请求获取已安装卡数据
                mPresenter.getInstalledCards(false);
            } else {
                // A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start one from here.
                Intent mIntent = new Intent(context, FieldOnCardActivity.class);
                mIntent.putStringArrayListExtra("installed_card_aids", cardAids);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }
        } else if (action.equals(CommonConstants.ACTION_RF_FIELD_OFF_DETECTED)) {
            LogUtils.INSTANCE.d(TAG,"action: nfc field off");
        }
    }

    /**
     * Reads the freshly stored list again; a success with an empty list launches nothing and
     * leaves the presenter attached, while a failure shows a toast.
     */
    @Override
    public void getInstalledCardComplete(boolean isSuccess) {
        if(mContext != null) {
            if(isSuccess) {
                ArrayList<String> cardAids = CmSpUtils.getInstance().getInstalledAllCards();
                if(!cardAids.isEmpty()) {
                    Intent mIntent = new Intent(mContext, FieldOnCardActivity.class);
                    mIntent.putStringArrayListExtra("installed_card_aids", cardAids);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                    if(mPresenter != null) {
                        mPresenter.detachView();
                    }
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.toast_request_failure), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void getCplc(String str) {

    }

    @Override
    public void showError(String errorMsg) {

    }
}
