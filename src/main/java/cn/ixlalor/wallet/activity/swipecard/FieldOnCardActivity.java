/*
 * Shows the current default card on a screen that appears over the lock screen, turns the display
 * on, and closes itself two seconds after setup or as soon as it stops. The default aid is read
 * from Constants and classified by CommonUtils.isBusOrMifare: 0 takes the bus path (balance and
 * recharge), 1 takes the Mifare path (door-control state and entry), and any other value leaves
 * the views untouched. A ChangeCardDialog lists the installed aids passed in the intent, and
 * picking one calls SwipeCardPresenter.activateCard. The View callbacks refreshActivateState,
 * refreshCardDetail and refreshDefaultCard then update the cached fields and redraw. A successful
 * activation persists the new default and updates the widget.
 */
package cn.ixlalor.wallet.activity.swipecard;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlalor.wallet.Constants;
import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.WalletApplication;
import cn.ixlalor.wallet.activity.CardDetailActivity;
import cn.ixlalor.wallet.activity.FaqActivity;
import cn.ixlalor.wallet.activity.RechargeActivity;
import cn.ixlalor.wallet.activity.bean.SeCard;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.DialogTool;
import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.activity.dialog.ChangeCardDialog;
import cn.ixlalor.wallet.activity.mifarecard.EnterActivity;
import cn.ixlalor.wallet.activity.mifarecard.MifareDetailActivity;
import cn.ixlalor.wallet.activity.mifarecard.MifareProgressActivity;
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager;
import cn.ixlalor.wallet.activity.swipecard.mvp.SwipeCardContract;
import cn.ixlalor.wallet.activity.swipecard.mvp.SwipeCardPresenter;
import cn.ixlalor.wallet.base.BaseActivity;
import cn.ixlalor.wallet.utils.CommonUtils;
import cn.ixlalor.wallet.utils.LogUtils;
import cn.ixlalor.wallet.utils.MathUtils;
import cn.ixlalor.wallet.utils.NetworkUtil;

import com.airbnb.lottie.LottieAnimationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FieldOnCardActivity extends BaseActivity implements SwipeCardContract.View {

    private static final String TAG = "FieldOnCardActivity";
    /**
     * Delay in milliseconds before autoDismiss finishes the activity.
     */
    private static final int AUTO_DISMISS_TIME = 2000; //页面自动关闭时间
    private SwipeCardPresenter mPresenter;

    private CardView mCvDefaultCard;
    private ChangeCardDialog mDialog;
    private Button mBtnRecharge;
    /**
     * Working copy of the persisted default aid; several handlers re-read Constants into it before
     * use, so it can lag behind only between those points.
     */
    private String mDefaultCardAid = "";
    private LinearLayout mBtnChangeCard;
    private LottieAnimationView mAnimView;
    /**
     * Set only by refreshCardDetail and forwarded to RechargeActivity.
     */
    private String mCardNo = "";
    private TextView mTvBalance, mTvCardName, mTvDefaultCardTips;
    /**
     * Stays null unless the intent carries a non-empty aid list; showDialog swaps in an empty
     * list, and setDefaultCard and refreshDefaultCard skip work while it is null or empty.
     */
    private List<String> mInstalledCardsList;
    private RelativeLayout mBalanceRechargeLayout;
    private NestedScrollView mScrollView;

    @Override
    public int layoutId() {
        return R.layout.activity_bus_swipe;
    }

    @Override
    public CharSequence initTitle() {
        setToolbarBackHide();
        return "";
    }

    @Override
    public void initData() {
        // These two flags let the window show above the keyguard and wake the display, so the
        // screen can appear without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Creates and attaches the presenter only once; initDefault can call
        // mPresenter.getCardDetail through setBusCardUI, so the presenter must already exist at
        // that point.
        if (mPresenter == null) {
            mPresenter = new SwipeCardPresenter();
            mPresenter.attachView(this);
        }
    }

    @Override
    public void initView() {
        mScrollView = findViewById(R.id.nsv_scrollview);
        mCvDefaultCard = findViewById(R.id.cv_default_card);
        mTvBalance = findViewById(R.id.tv_balance);
        mBtnChangeCard = findViewById(R.id.ll_charge_card);
        mAnimView = findViewById(R.id.animation_view);
        mBalanceRechargeLayout = findViewById(R.id.rl_hide_show);
        mTvCardName = findViewById(R.id.tv_default_card_name);
        mTvDefaultCardTips = findViewById(R.id.tv_default_card_tips);
        mBtnRecharge = findViewById(R.id.btn_recharge);
        mBtnChangeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        // Rendering and the auto-dismiss timer both start here, once the views above are bound.
        initDefault(getIntent());
    }

    @Override
    public void handlerRxEvent(Object event) {

    }

    /**
     * Loads the installed aids from the "installed_card_aids" extra and reorders them with
     * sortByDefaultAid against the persisted default, then draws the matching card layout and
     * schedules the auto close. With a null or empty extra, mInstalledCardsList stays null.
     */
    private void initDefault(Intent intent) {
        mDefaultCardAid = Constants.INSTANCE.getDefaultCard();
        LogUtils.INSTANCE.d(TAG, "sp中默认卡: " + mDefaultCardAid);
        if (intent != null) {
            List<String> aids = intent.getStringArrayListExtra("installed_card_aids");
            if (aids != null && !aids.isEmpty()) {
                for (int i = 0; i < aids.size(); i++) {
                    // The name is resolved only for the log line below.
                    String name = ResTool.INSTANCE.getCardNameById(aids.get(i), this, null, false);
                    LogUtils.INSTANCE.d(TAG, "已安装卡片列表: " + aids.get(i) + "  " + name);
                }
                mInstalledCardsList = CommonUtils.sortByDefaultAid(aids, mDefaultCardAid);
            }
        }
        if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
            setBusCardUI();
        } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
            setMifareCardUI();
        }
        autoDismiss();
    }

    /**
     * The no-argument Handler posts to the looper of the calling thread; the close happens after
     * 2000 ms even if the user is interacting.
     */
    private void autoDismiss() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, AUTO_DISMISS_TIME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the foreground ends the screen rather than keeping it in
        // the back stack.
        finish();
    }

    /**
     * Redraws from the default persisted in Constants, not from mDefaultCardAid, so callers that
     * change the field without persisting it still see the stored default.
     */
    private void refreshUI() {
        String currentAid = Constants.INSTANCE.getDefaultCard();
        if (CommonUtils.isBusOrMifare(currentAid) == 0) {
            setBusCardUI();
        } else if (CommonUtils.isBusOrMifare(currentAid) == 1) {
            setMifareCardUI();
        }
    }

    /**
     * Bus layout: a non-bus or empty default gets a placeholder foreground and a "--" balance. A
     * bus default shows its card image, and then either the cached balance or a getCardDetail
     * request whose answer arrives in refreshCardDetail.
     */
    private void setBusCardUI() {
        String defaultCard = Constants.INSTANCE.getDefaultCard();
        if (defaultCard.equals("") || CommonUtils.isBusOrMifare(defaultCard) == 1) {
            mCvDefaultCard.setForeground(getDrawable(R.color.ic_color_light_15));
            mTvBalance.setText(getString(R.string.balance_colon) + "--");
            mTvCardName.setText("");
            mTvCardName.setVisibility(View.INVISIBLE);
        } else if (CommonUtils.isBusOrMifare(defaultCard) == 0) {
            // The name text is set even though it stays invisible, because swipeRecharge treats an
            // empty name text as "no default card".
            mTvCardName.setVisibility(View.INVISIBLE);
            mTvCardName.setText(ResTool.INSTANCE.getCardNameById(defaultCard, this, null, false));
            mCvDefaultCard.setForeground(ResTool.INSTANCE.getCardImageById(defaultCard, this, null, ConfigTool.INSTANCE.getCacheCardStatus(defaultCard)));
            // An empty cached balance means nothing has been stored yet, so the card is queried;
            // otherwise the cached string is formatted with priceformat.
            if (ConfigTool.INSTANCE.getCacheBalance(defaultCard).equals("")) {
                mPresenter.getCardDetail(defaultCard);
            } else {
                mTvBalance.setText(getString(R.string.balance_colon) + String.format(this.getString(R.string.priceformat), ConfigTool.INSTANCE.getCacheBalance(defaultCard)));
            }
        }
        mBalanceRechargeLayout.setVisibility(View.VISIBLE);
        mBtnRecharge.setText(getString(R.string.recharge));
        mTvDefaultCardTips.setVisibility(View.GONE);
        mTvDefaultCardTips.setText("");
    }

    /**
     * Mifare layout driven by queryStateByAppCode. -1 shows the invalid-card tip and hides balance
     * and recharge. 0 shows the input tip and turns the button into go_enter, which swipeRecharge
     * routes to EnterActivity. Any other state hides the tip and the balance area.
     */
    private void setMifareCardUI() {
        String defaultCard = Constants.INSTANCE.getDefaultCard();
        if (defaultCard.equals("") || CommonUtils.isBusOrMifare(defaultCard) == 0) {
            mTvCardName.setText("");
            mTvCardName.setVisibility(View.INVISIBLE);
            mTvDefaultCardTips.setText("");
            mTvDefaultCardTips.setVisibility(View.GONE);
            mBalanceRechargeLayout.setVisibility(View.INVISIBLE);
            mCvDefaultCard.setForeground(getDrawable(R.mipmap.img_card_gray));
        } else if (CommonUtils.isBusOrMifare(defaultCard) == 1) {
            // The Mifare aid is mapped to an app code, which keys both the stored detail string
            // and the door-control queries.
            String appCode = ResTool.INSTANCE.getAppCodeByMFAid(defaultCard);
            String detail = ConfigTool.INSTANCE.getMifareDetail(appCode);
            LogUtils.INSTANCE.d(TAG, "mifare detail: " + detail);
            mTvCardName.setText(DoorControlManager.INSTANCE.queryAccessName(detail));
            mTvCardName.setVisibility(View.VISIBLE);
            mCvDefaultCard.setForeground(getDrawable(DoorControlManager.INSTANCE.queryAccessCoverByAppCode(appCode)));
            if (DoorControlManager.INSTANCE.queryStateByAppCode(appCode) == -1) {
                mTvDefaultCardTips.setVisibility(View.VISIBLE);
                mTvDefaultCardTips.setText(getString(R.string.invalid_card_tips));
                mBalanceRechargeLayout.setVisibility(View.INVISIBLE);
            } else if (DoorControlManager.INSTANCE.queryStateByAppCode(appCode) == 0) {
                mTvDefaultCardTips.setVisibility(View.VISIBLE);
                mTvDefaultCardTips.setText(getString(R.string.input_tips));
                mBalanceRechargeLayout.setVisibility(View.VISIBLE);
                mTvBalance.setText(getString(R.string.no_enter_tips));
                mBtnRecharge.setText(getString(R.string.go_enter));
            } else {
                mTvDefaultCardTips.setText("");
                mTvDefaultCardTips.setVisibility(View.GONE);
                mBalanceRechargeLayout.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Opens the card-switch dialog, building it only when mDialog is null. Every exit path in the
     * listener clears mDialog, so the next call builds a fresh dialog from the current list and
     * default.
     */
    private void showDialog() {
        if (mInstalledCardsList == null) {
            mInstalledCardsList = new ArrayList<>();
        }
        // Re-sorts only when the first entry is not the current default, so an already ordered
        // list is left as is.
        if (!mInstalledCardsList.isEmpty() && !mInstalledCardsList.get(0).equals(mDefaultCardAid)) {
            mInstalledCardsList = CommonUtils.sortByDefaultAid(mInstalledCardsList, mDefaultCardAid);
        }
        LogUtils.INSTANCE.d(TAG, "Dialog列表: " + Arrays.toString(mInstalledCardsList.toArray()));
        if (mDialog == null) {
            mDialog = new ChangeCardDialog(this, mInstalledCardsList, mDefaultCardAid);
            mDialog.setDialogItemClickListener(new ChangeCardDialog.IOnItemClickListener() {
                @Override
                public void onItemClick(String aid) {
                    LogUtils.INSTANCE.d(TAG, "click aid: " + aid + ", default aid: " + mDefaultCardAid);
                    // An invalid Mifare card (state -1) is not activated; instead
                    // MifareProgressActivity starts with actionType "delete" for its app code, the
                    // dialog closes, and activation is skipped.
                    if (CommonUtils.isBusOrMifare(aid) == 1) {
                        String code = ResTool.INSTANCE.getAppCodeByMFAid(aid);
                        if (DoorControlManager.INSTANCE.queryStateByAppCode(code) == -1) {
                            Toast.makeText(FieldOnCardActivity.this, "删除无效卡中...", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(FieldOnCardActivity.this, MifareProgressActivity.class);
                            intent.putExtra("appCode", code);
                            intent.putExtra("actionType", "delete");
                            startActivity(intent);
                            mDialog.cancel();
                            mDialog = null;
                            return;
                        }
                    }
                    // The activation result comes back through refreshActivateState, which also
                    // closes the dialog on success.
                    mPresenter.activateCard(aid);
                }

                @Override
                public void addCardListener() {
                    mDialog.cancel();
                    mDialog = null;
                    startActivity(new Intent(FieldOnCardActivity.this, SelectCardActivity.class));
                }

                @Override
                public void cancelDialog() {
                    // The dialog is already closing here, so only the reference is dropped to
                    // force a rebuild next time.
                    mDialog = null;
                }
            });
        } else {
            LogUtils.INSTANCE.d(TAG, "dialog is exist!");
        }
        // Guards against showing the same dialog twice when it is reused.
        if (!mDialog.isShowing()) {
            LogUtils.INSTANCE.d(TAG, "dialog is showing!");
            mDialog.show();
        }
    }

    @Override
    public void start() {
        mPresenter.checkWalletEnvAndRequestData();
    }


    @Override
    public void showError(String msg) {

    }

    /**
     * 字节流转换为字节数组
     */
    private byte[] inputStreamToByte(InputStream is) throws IOException {
        // Copies the stream one byte at a time until read returns -1, then closes both streams; on
        // an IOException the exception propagates to the caller.
        ByteArrayOutputStream bytestreams = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestreams.write(ch);
        }
        byte[] data = bytestreams.toByteArray();
        bytestreams.close();
        is.close();
        return data;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAnimView != null) {
            try {
                // A missing asset makes requireNonNull throw NullPointerException, which the
                // IOException catch below does not handle. The bytes are decoded with the platform
                // default charset, and "swipe_anim_cache" is the cache key Lottie stores the
                // parsed animation under.
                mAnimView.setAnimationFromJson(new String(inputStreamToByte(Objects.requireNonNull(getClass().getResourceAsStream("/assets/data.json")))), "swipe_anim_cache");
                mAnimView.playAnimation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toobar_menu_swipe_card, menu);
        MenuItem item = menu.findItem(R.id.action_swipe_card_flavor);
        View view = item.getActionView();
        ImageButton listImageButton = view.findViewById(R.id.item_menu_cardlist);
        listImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the default at click time, since activation may have changed it after
                // the screen opened.
                mDefaultCardAid = Constants.INSTANCE.getDefaultCard();
                if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                    Intent intent = new Intent(FieldOnCardActivity.this, CardDetailActivity.class);
                    intent.putExtra("instanceId", mDefaultCardAid);
                    intent.putExtra("isDefault", true);
                    startActivity(intent);
                } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
                    String code = ResTool.INSTANCE.getAppCodeByMFAid(mDefaultCardAid);
                    String detail = ConfigTool.INSTANCE.getMifareDetail(code);
                    LogUtils.INSTANCE.d(TAG, "swipecard mifare detail: " + detail);
                    // Mifare details open only when the stored detail contains
                    // DoorControlManager.getSpace(); otherwise the click does nothing.
                    if (detail.contains(DoorControlManager.INSTANCE.getSpace())) {
                        int coverNo = DoorControlManager.INSTANCE.queryAccessCoverNoByAppCode(code);
                        String name = DoorControlManager.INSTANCE.queryAccessName(detail);
                        LogUtils.INSTANCE.d(TAG, "swipecard mifare coverNo: " + coverNo);
                        Intent intent = new Intent(FieldOnCardActivity.this, MifareDetailActivity.class);
                        intent.putExtra("appCode", code);
                        intent.putExtra("coverNo", coverNo);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                }
            }
        });
        ImageButton close = view.findViewById(R.id.item_menu_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    //跳转问题帮助中心
    public void problemHelp(View v) {
        // Uses the cached mDefaultCardAid without re-reading it; FAQ type 1 is sent for the bus
        // path and 2 for the Mifare path, and any other classification opens nothing.
        if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
            Intent intent = new Intent(this, FaqActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
            Intent intent = new Intent(this, FaqActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    //公交卡去充值，门禁卡去录入
    public void swipeRecharge(View view) {
        // Without a network the method stops at the error dialog, before any card checks.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogTool.INSTANCE.showNetError();
            return;
        }
        mDefaultCardAid = Constants.INSTANCE.getDefaultCard();
        // An empty name text counts as "no default", because both layout methods clear the name
        // whenever no card of the expected kind is set; the user is then sent to the switch
        // dialog.
        if (mDefaultCardAid.equals("") || mTvCardName.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.toast_setting_default), Toast.LENGTH_SHORT).show();
            showDialog();
        } else {
            if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
                String code = ResTool.INSTANCE.getAppCodeByMFAid(mDefaultCardAid);
                // Only state 0 (not yet entered) leads anywhere; other Mifare states ignore the
                // button.
                if (DoorControlManager.INSTANCE.queryStateByAppCode(code) == 0) {
                    Intent intent = new Intent(this, EnterActivity.class);
                    intent.putExtra("appCode", code);
                    startActivity(intent);
                }
            } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("instanceId", mDefaultCardAid);
                intent.putExtra("actionType", "topup");
                // mCardNo is "" when the cached-balance path skipped the detail query.
                intent.putExtra("cardNo", mCardNo);
                startActivity(intent);
            }
        }
    }

    //刷新刷卡详情页
    @Override
    public void refreshCardDetail(SeCard card) {
        // A null card is ignored and the previous display stays.
        if (card == null) {
            return;
        }
        if (!card.getBalance().equals("")) {
            LogUtils.INSTANCE.d(TAG, card.getCardNumber() + " se balance : " + card.getBalance());
            // The SE balance is treated as hundredths: for example "1250" becomes 12.5 before
            // formatNumber. A non-numeric string makes parseFloat throw NumberFormatException.
            String balance = MathUtils.INSTANCE.formatNumber(Float.parseFloat(card.getBalance()) / 100);
            // The balance is cached under mDefaultCardAid rather than the card's own id, so this
            // relies on the query having been made for the current default.
            ConfigTool.INSTANCE.setCacheBalance(balance, mDefaultCardAid);
            mTvBalance.setText(getString(R.string.balance_colon) + String.format(this.getString(R.string.priceformat), balance));
        } else {
            mTvBalance.setText(getString(R.string.my_balance_default));
        }
        mCardNo = card.getCardNumber();
        mTvCardName.setVisibility(View.INVISIBLE);
        mTvCardName.setText(ResTool.INSTANCE.getCardNameById(mDefaultCardAid, this, null, false));
        mCvDefaultCard.setForeground(ResTool.INSTANCE.getCardImageById(mDefaultCardAid, this, null, ConfigTool.INSTANCE.getCacheCardStatus(mDefaultCardAid)));
        mBalanceRechargeLayout.setVisibility(View.VISIBLE);
        mBtnRecharge.setText(getString(R.string.recharge));
        mTvDefaultCardTips.setVisibility(View.GONE);
    }


    @Override
    public void refreshActivateState(String aid, boolean state, boolean success) {
        if (success) {
            mDefaultCardAid = aid;
            if (mDialog != null) {
                Toast.makeText(this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                mDialog.cancel();
                mDialog = null;
                if (mScrollView != null) {
                    mScrollView.smoothScrollTo(0, 0);
                }
            }
            Constants.INSTANCE.setDefaultCard(mDefaultCardAid);
            WalletApplication.Companion.updateWidget();
            LogUtils.INSTANCE.d(TAG, aid + " 激活成功");
            if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                mPresenter.getCardDetail(mDefaultCardAid);
            } else {
                refreshUI();
            }
        } else {
            refreshUI();
            Toast.makeText(this, getString(R.string.toast_actived_failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateCardNoForBJCard(String cardNo) {

    }

    /**
     * Handles the SE default. An empty aid activates the first installed card. "-1" re-activates
     * the persisted default, or the first installed card if none is stored. Any other aid is
     * adopted only when it appears in the installed list; otherwise a toast is shown. Nothing
     * happens when that list is null or empty.
     */
    @Override
    public void refreshDefaultCard(String aid) {
        if (aid.equals("")) {
            setDefaultCard();
        } else if (aid.equals("-1")) {
            if (Constants.INSTANCE.getDefaultCard().equals("")) {
                setDefaultCard();
            } else {
                mPresenter.activateCard(Constants.INSTANCE.getDefaultCard());
            }
        } else {
            LogUtils.INSTANCE.d(TAG, "se中默认卡片: " + aid);
            if (mInstalledCardsList != null && !mInstalledCardsList.isEmpty()) {
                if (mInstalledCardsList.contains(aid)) {
                    // Only the field changes here; refreshUI still draws from the default stored
                    // in Constants.
                    mDefaultCardAid = aid;
                    refreshUI();
                } else {
                    Toast.makeText(this, getString(R.string.toast_default_card_not_in), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setDefaultCard() {
        // Takes the list head, which initDefault and showDialog order with sortByDefaultAid.
        if (mInstalledCardsList != null && !mInstalledCardsList.isEmpty()) {
            mPresenter.activateCard(mInstalledCardsList.get(0));
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches and clears the presenter, stops the animation and cancels any dialog before
        // super.onDestroy, so none of them keep a reference to this activity.
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
        if (mAnimView != null) {
            mAnimView.cancelAnimation();
            mAnimView = null;
        }
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        mInstalledCardsList = null;
        super.onDestroy();
    }
}
