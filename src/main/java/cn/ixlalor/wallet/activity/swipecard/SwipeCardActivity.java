/*
 * Shows the swipe-card screen for the current default card and keeps that default in step with the
 * presenter. On launch and on each new intent, initDefault reads the default AID and the installed
 * list, then redraws, asks for card detail or activates a card. Answers come back through
 * refreshDefaultCard (which may activate a card), refreshActivateState (which stores the new
 * default, then reads detail or redraws) and refreshCardDetail (which fills the balance and the
 * recharge fields). Rx events and OperationReceiver either reload mInstalledCardsList or set
 * mIsNeedUpdateDetail, which onRestart consumes. initDefault calls mPresenter without a null
 * check, so initData must run before initView.
 */
package cn.ixlalor.wallet.activity.swipecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.ixlalor.wallet.activity.CardListActivity;
import cn.ixlalor.wallet.activity.FaqActivity;
import cn.ixlalor.wallet.activity.RechargeActivity;
import cn.ixlalor.wallet.activity.bean.SeCard;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.DialogTool;
import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.activity.common.VerifyTool;
import cn.ixlalor.wallet.activity.dialog.ChangeCardDialog;
import cn.ixlalor.wallet.activity.mifarecard.EnterActivity;
import cn.ixlalor.wallet.activity.mifarecard.MifareDetailActivity;
import cn.ixlalor.wallet.activity.mifarecard.MifareProgressActivity;
import cn.ixlalor.wallet.activity.mifarecard.SelectedActivity;
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager;
import cn.ixlalor.wallet.activity.swipecard.mvp.SwipeCardContract;
import cn.ixlalor.wallet.activity.swipecard.mvp.SwipeCardPresenter;
import cn.ixlalor.wallet.aidl.ResultCodeConstant;
import cn.ixlalor.wallet.base.BaseActivity;
import cn.ixlalor.wallet.utils.CmSpUtils;
import cn.ixlalor.wallet.utils.CommonConstants;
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

/**
 * Swipe-card screen for the current default card. mCardType comes from the "from" extra and picks
 * the view: bus cards (0), door cards (1) or either kind (-1). Presenter results come back through
 * refreshCardDetail, refreshActivateState and refreshDefaultCard.
 */
public class SwipeCardActivity extends BaseActivity implements SwipeCardContract.View {

    private static final String TAG = "SwipeCardActivity";

    private TextView mTvCardName;
    private TextView mTvDefaultCardTips;

    /**
     * Local copy of the default AID; empty means no default. It is re-read from Constants in
     * initDefault, onRestart, handleOpenSuccess, swipeRecharge and the detail button, and set by
     * refreshActivateState and refreshDefaultCard. refreshCardDetail uses it as the key for the
     * cached balance.
     */
    private String mDefaultCardAid = "";

    private CardView mCvDefaultCard;
    private TextView mTvBalance;
    private Button mBtnRecharge;
    private LinearLayout mBtnChangeCard;

    private RelativeLayout mBalanceRechargeLayout;
    private LottieAnimationView mAnimView;

    private SwipeCardPresenter mPresenter;

    /**
     * Null whenever no dialog is open: each path that cancels the dialog also clears this, so the
     * next showDialog builds a new dialog. refreshActivateState treats a non-null value as meaning
     * the activation was picked from the dialog.
     */
    private ChangeCardDialog mDialog;

    /**
     * AIDs offered by the change-card dialog. setDefaultCard activates entry 0 of this list.
     * onDestroy sets it to null.
     */
    private List<String> mInstalledCardsList = new ArrayList<>();

    private OperationReceiver mOperationReceiver;

    /**
     * True only when the latest getCardDetail answer carried a card; swipeRecharge won't open
     * recharge while it is false.
     */
    private boolean mReadDetailSuccess;
    /**
     * Lock flag, version, validity dates and card number are written only by refreshCardDetail and
     * read by swipeRecharge.
     */
    private boolean mBjLock = false;
    private String mVersion = "";
    private String mStartTime = "";
    private String mEndTime = "";
    private String mCardNo = "";

    private int mCardType = -1;//-1:默认卡页面跳转，0:公交卡页面跳转， 1：门卡页面跳转
    /**
     * Set by the "updateDetail" Rx event, by the broadcast and by an empty detail answer, and
     * cleared by a successful read. Only onRestart acts on it, and only in bus mode.
     */
    private boolean mIsNeedUpdateDetail = false;

    private NestedScrollView mScrollView;

    @Override
    public CharSequence initTitle() {
        // The back arrow is hidden and the title is empty; the menu's close button is the way out
        // of the screen.
        setToolbarBackHide();
        return "";
    }

    @Override
    public void initData() {
        // Other code reads this flag to learn the screen's state: 1 after initData or onStart, 2
        // after onStop, -1 after onDestroy.
        CommonConstants.IS_SWIPE_ACTIVITY_START = 1;
        //锁屏界面activity可以显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The presenter is created and attached only once, so a second call to initData reuses the
        // attached instance.
        if (mPresenter == null) {
            mPresenter = new SwipeCardPresenter();
            mPresenter.attachView(this);
        }

        // 注册Receiver来获取广播信息
        if (mOperationReceiver == null) {
            // Registered only once; onDestroy unregisters it.
            mOperationReceiver = new OperationReceiver();
            IntentFilter filter = new IntentFilter();
            // 指定BroadcastReceiver监听的Action
            filter.addAction(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD);
            registerReceiver(mOperationReceiver, filter);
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

        // This must come after the findViewById calls, because refreshUI and the detail callbacks
        // write to these views.
        initDefault(getIntent());
    }

    /**
     * Reads the stored default AID, the "from" mode and the installed AIDs, then picks what to
     * show or activate. When the default is empty, the presenter is asked for the active card and
     * the answer arrives in refreshDefaultCard. If the extra list is missing or empty,
     * mInstalledCardsList keeps its earlier value.
     */
    private void initDefault(Intent intent) {
        mDefaultCardAid = Constants.INSTANCE.getDefaultCard();
        LogUtils.INSTANCE.d(TAG, "sp中默认卡: " + mDefaultCardAid);

        if (intent != null) {
            // A launch without the "from" extra falls back to -1, the mixed mode. onNewIntent
            // overwrites the mode on every new intent.
            mCardType = intent.getIntExtra("from", -1);
            List<String> stringList = intent.getStringArrayListExtra("installed_card_aids");
            if (stringList != null && !stringList.isEmpty()) {
                for (int i = 0; i < stringList.size(); i++) {
                    String name = ResTool.INSTANCE.getCardNameById(stringList.get(i), this, null, false);
                    LogUtils.INSTANCE.d(TAG, "已安装卡片列表: " + stringList.get(i) + "  " + name);
                }
                // showDialog relies on the default AID being first in this list and sorts again
                // when it isn't.
                mInstalledCardsList = CommonUtils.sortByDefaultAid(stringList, mDefaultCardAid);
            }
        }

        // In mixed mode the default's own kind decides the layout. Only an empty default needs the
        // presenter to report the active card.
        if (mCardType == -1) {
            refreshUI();
            if (mDefaultCardAid.equals("")) {
                mPresenter.getActivateCard();
            }
        } else if (mCardType == 0) {
            if (mDefaultCardAid.equals("")) {
                mPresenter.getActivateCard();
            } else {
                // For example, when the screen is opened in bus mode while a door card is the
                // default, the bus layout first shows its "--" placeholder. Then a bus card is
                // activated, and refreshActivateState reads its detail.
                if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                    refreshUI();
                    mPresenter.getCardDetail(mDefaultCardAid);
                } else {
                    //默认卡为门卡，更换为公交卡
                    refreshUI();
                    // The last default bus card is preferred. Otherwise the first installed entry,
                    // if any, is activated.
                    if (Constants.INSTANCE.getDefaultBusCard().equals("")) {
                        setDefaultCard();
                    } else {
                        mPresenter.activateCard(Constants.INSTANCE.getDefaultBusCard());
                    }
                }
            }
        } else if (mCardType == 1) {
            if (mDefaultCardAid.equals("")) {
                mPresenter.getActivateCard();
            } else {
                // A door default in door mode is only redrawn. Door cards have no balance, so no
                // detail read is requested.
                if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
                    refreshUI();
                } else {
                    //默认卡为公交卡，更换为门卡
                    refreshUI();
                    if (Constants.INSTANCE.getDefaultMifareCard().equals("")) {
                        setDefaultCard();
                    } else {
                        mPresenter.activateCard(Constants.INSTANCE.getDefaultMifareCard());
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.INSTANCE.d(TAG, "---------onNewIntent------------");
        // The same instance is reused, so the whole selection runs again with the new extras,
        // including the mode.
        initDefault(intent);
    }

    /**
     * 刷新界面UI
     */
    private void refreshUI() {
        // Draws from the default held by Constants, not from mDefaultCardAid. Bus and door modes
        // force their own layout, and that layout shows a placeholder when the default is the
        // other kind.
        String defaultCard = Constants.INSTANCE.getDefaultCard();

        if (mCardType == -1) {
            if (CommonUtils.isBusOrMifare(defaultCard) == 0) {
                setBusCardUI(false);
            } else if (CommonUtils.isBusOrMifare(defaultCard) == 1) {
                setMifareCardUI();
            }
        } else if (mCardType == 0) {
            setBusCardUI(false);
        } else if (mCardType == 1) {
            setMifareCardUI();
        }
    }

    /**
     * 根据条件判断设置UI内容
     * 公交卡相关操作卡片逻辑，设置到此函数
     * @param cacheValid    表示是否需要重新读取卡片详情
     */
    private void setBusCardUI(boolean cacheValid) {
        // In this layout the card name text is set but stays invisible. swipeRecharge reads that
        // text and treats an empty name as "no default card".
        String defaultCard = Constants.INSTANCE.getDefaultCard();

        // No default, or a door card as the default, gives the grey overlay, a "--" balance and an
        // empty name. For example, a door default in bus mode ends up here, and a tap on recharge
        // then opens the change-card dialog.
        if (defaultCard.equals("") || (!defaultCard.equals("") && CommonUtils.isBusOrMifare(defaultCard) == 1)) {
            mCvDefaultCard.setForeground(getDrawable(R.color.ic_color_light_15));
            mTvBalance.setText(getString(R.string.balance_colon) + "--");
            mTvCardName.setText("");
            mTvCardName.setVisibility(View.INVISIBLE);
        } else if (CommonUtils.isBusOrMifare(defaultCard) == 0) {
            mTvCardName.setVisibility(View.INVISIBLE);
            mTvCardName.setText(ResTool.INSTANCE.getCardNameById(defaultCard, this, null, false));
            mCvDefaultCard.setForeground(ResTool.INSTANCE.getCardImageById(defaultCard, this, null, ConfigTool.INSTANCE.getCacheCardStatus(defaultCard)));

            // cacheValid is true only from handleOpenSuccess. It also triggers a read when no
            // balance is cached yet. The read's answer reaches refreshCardDetail, which writes the
            // balance.
            if (cacheValid || ConfigTool.INSTANCE.getCacheBalance(defaultCard).equals("")) {
                mPresenter.getCardDetail(defaultCard);
            } else {
                mTvBalance.setText(getString(R.string.balance_colon) + String.format(getString(R.string.priceformat), ConfigTool.INSTANCE.getCacheBalance(defaultCard)));
            }
        }
        //显示“余额，充值”
        mBalanceRechargeLayout.setVisibility(View.VISIBLE);
        mBtnRecharge.setText(getString(R.string.recharge));

        //隐藏tips
        mTvDefaultCardTips.setVisibility(View.GONE);
        mTvDefaultCardTips.setText("");
    }

    private void setMifareCardUI() {
        String defaultCard = Constants.INSTANCE.getDefaultCard();

        // A bus card shown in door mode gets a grey card with no balance row, and an empty name so
        // that recharge prompts for a default.
        if (defaultCard.equals("") || (!defaultCard.equals("") && CommonUtils.isBusOrMifare(defaultCard) == 0)) {
            mTvCardName.setText("");
            mTvCardName.setVisibility(View.INVISIBLE);

            mTvDefaultCardTips.setText("");
            mTvDefaultCardTips.setVisibility(View.GONE);

            mBalanceRechargeLayout.setVisibility(View.INVISIBLE);
            mCvDefaultCard.setForeground(getDrawable(R.mipmap.img_card_gray));
        } else if (CommonUtils.isBusOrMifare(defaultCard) == 1) {
            // The app code derived from the AID is the key for both the cached block data and the
            // door state.
            String appCode = ResTool.INSTANCE.getAppCodeByMFAid(defaultCard);
            String blockStr = ConfigTool.INSTANCE.getMifareDetail(appCode);
            LogUtils.INSTANCE.d(TAG, "mifare detail: " + blockStr);
            mTvCardName.setText(DoorControlManager.INSTANCE.queryAccessName(blockStr));
            mTvCardName.setVisibility(View.VISIBLE);
            mCvDefaultCard.setForeground(getDrawable(DoorControlManager.INSTANCE.queryAccessCoverByAppCode(appCode)));

            // State -1 shows the invalid-card tip and hides the row. State 0 turns the balance row
            // into a "not entered" prompt whose button leads to entry. Any other state hides both
            // the tip and the row.
            if (DoorControlManager.INSTANCE.queryStateByAppCode(appCode) == -1) {
                mTvDefaultCardTips.setVisibility(View.VISIBLE);
                mTvDefaultCardTips.setText(getString(R.string.invalid_card_tips));
                mBalanceRechargeLayout.setVisibility(View.INVISIBLE);
            } else if (DoorControlManager.INSTANCE.queryStateByAppCode(appCode) == 0){
                mTvDefaultCardTips.setVisibility(View.VISIBLE);
                mTvDefaultCardTips.setText(getString(R.string.input_tips));
                //显示“尚未入驻，去入驻”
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

    private void showDialog() {
        // The list is sorted again only when the default is not already at index 0, so the default
        // appears first in the dialog.
        if (!mInstalledCardsList.isEmpty() && !mInstalledCardsList.get(0).equals(mDefaultCardAid)) {
            mInstalledCardsList = CommonUtils.sortByDefaultAid(mInstalledCardsList, mDefaultCardAid);
        }

        LogUtils.INSTANCE.d(TAG, "Dialog列表: " + Arrays.toString(mInstalledCardsList.toArray()));

        // An existing dialog keeps the list and the default it was built with. Only a newly built
        // dialog sees the current mInstalledCardsList.
        if (mDialog == null) {
            mDialog = new ChangeCardDialog(SwipeCardActivity.this, mInstalledCardsList, mDefaultCardAid);
            mDialog.setDialogItemClickListener(new ChangeCardDialog.IOnItemClickListener() {
                @Override
                public void onItemClick(final String aid) {
                    LogUtils.INSTANCE.d(TAG, "click aid: " + aid + ", default aid: " + mDefaultCardAid);

                    //当选择项为无效门卡时直接移除，不能选择
                    if (CommonUtils.isBusOrMifare(aid) == 1) {
                        String appCode = ResTool.INSTANCE.getAppCodeByMFAid(aid);
                        int doorState = DoorControlManager.INSTANCE.queryStateByAppCode(appCode);

                        if (doorState == -1) {
                            Toast.makeText(SwipeCardActivity.this, "删除无效卡中...", Toast.LENGTH_SHORT).show();
                            //开启进度条界面
                            Intent intent = new Intent(SwipeCardActivity.this, MifareProgressActivity.class);
                            intent.putExtra("appCode", appCode);
                            intent.putExtra("actionType", "delete");
                            startActivity(intent);
                            mDialog.cancel();
                            mDialog = null;
                            return;
                        }
                    }
                    // On success, refreshActivateState closes the dialog because mDialog is still
                    // set.
                    mPresenter.activateCard(aid);
                }

                @Override
                public void addCardListener() {
                    // The add screen depends on the mode: the mixed picker, the bus card list or
                    // the door card picker.
                    mDialog.cancel();
                    mDialog = null;
                    if (mCardType == -1) {
                        startActivity(new Intent(SwipeCardActivity.this, SelectCardActivity.class));
                    } else if (mCardType == 0) {
                        startActivity(new Intent(SwipeCardActivity.this, CardListActivity.class));
                    } else if (mCardType == 1) {
                        startActivity(new Intent(SwipeCardActivity.this, SelectedActivity.class));
                    }
                }

                @Override
                public void cancelDialog() {
                    mDialog = null;
                }
            });
        } else {
            LogUtils.INSTANCE.d(TAG, "dialog is exist!");
        }

        // show is skipped when the dialog is already on screen, so a repeated tap doesn't stack
        // it.
        if (!mDialog.isShowing()) {
            LogUtils.INSTANCE.d(TAG, "dialog is showing!");
            mDialog.show();
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_bus_swipe;
    }

    @Override
    public void start() {
        // The presenter's results come back through the view callbacks below.
        mPresenter.checkWalletEnvAndRequestData();
    }

    /**
     * Reads the whole stream into memory one byte at a time until read returns -1, then closes
     * both streams.
     */
    private byte[] inputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bAOutputStream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bAOutputStream.write(ch);
        }
        byte[] data = bAOutputStream.toByteArray();
        bAOutputStream.close();
        is.close();
        return data;
    }

    @Override
    protected void onStart() {
        super.onStart();

        CommonConstants.IS_SWIPE_ACTIVITY_START = 1;

        // The animation JSON is reloaded from the classpath resource on every onStart. The cache
        // name lets Lottie reuse the parsed animation stored under that key.
        if (mAnimView != null) {
            try {
                String cacheName = "swipe_anim_cache";
                InputStream is = Objects.requireNonNull(getClass().getResourceAsStream("/assets/data.json"));
                // new String(byte[]) decodes with the platform default charset.
                String jsonString = new String(inputStreamToByte(is));
                mAnimView.setAnimationFromJson(jsonString, cacheName);
                mAnimView.playAnimation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showError(String err) {

    }

    @Override
    public void handlerRxEvent(Object object) {
        // Events are matched by prefix, except "updateMifare", which must match exactly.
        // "updateDetail" only sets the flag; the read itself waits for onRestart.
        if (object instanceof String && ((String) object).startsWith("updateDetail")) {
            mIsNeedUpdateDetail = true;
        } else if ((object instanceof String) && ((String) object).startsWith("updateConsume")) {
            // The cached balance is shown at once, then a fresh detail read replaces it when
            // refreshCardDetail answers.
            mTvBalance.setText(getString(R.string.balance_colon) + String.format(getString(R.string.priceformat), ConfigTool.INSTANCE.getCacheBalance(mDefaultCardAid)));
            handleUpdateDetail();
        } else if ((object instanceof String) && ((String) object).startsWith("openSuccess")) {
            handleOpenSuccess();
        } else if ((object instanceof String) && ((String) object).startsWith("deleteSuccess")) {
            handleDeleteSuccess();
        } else if ((object instanceof String) && ((String) object).startsWith("updateNameOrCover")) {
            LogUtils.INSTANCE.d(TAG, "RxEvent: updateNameOrCover");
            refreshUI();
        } else if ((object instanceof String) && ((String) object).startsWith("updateList")) {
            LogUtils.INSTANCE.d(TAG, "RxEvent: updateList");
            // Same mode-to-list mapping as in handleOpenSuccess: bus cards for 0, door cards for
            // 1, all cards otherwise.
            mInstalledCardsList = mCardType == 0 ? CmSpUtils.getInstance().getInstalledBusCards()
                    : mCardType == 1 ? CmSpUtils.getInstance().getInstalledMifareCards()
                    : CmSpUtils.getInstance().getInstalledAllCards();
            refreshUI();
        } else if ((object instanceof String) && ((String) object).equals("updateMifare")) {
            refreshUI();
        }
    }

    /**
     * Runs after a card is opened. It reloads the list and the default, then redraws.
     * cacheValid=true makes the bus layout read the balance from the card instead of the cache.
     */
    private void handleOpenSuccess() {
        if (mCardType == 0) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledBusCards();
        } else if (mCardType == 1) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledMifareCards();
        } else if (mCardType == -1) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledAllCards();
        }

        mDefaultCardAid = Constants.INSTANCE.getDefaultCard();
        LogUtils.INSTANCE.d(TAG, "Receiver: openSuccess, 默认卡: " + mDefaultCardAid);

        if (mDefaultCardAid.equals("")) {
            mPresenter.getActivateCard();
        } else {
            if (mCardType == -1) {
                if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                    setBusCardUI(true);
                } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
                    setMifareCardUI();
                }
            } else if (mCardType == 0) {
                setBusCardUI(true);
            } else if (mCardType == 1) {
                setMifareCardUI();
            }
        }
    }

    /**
     * When the list is empty the screen closes. When the deletion left no default, the first
     * remaining card is activated. Otherwise nothing is redrawn here.
     */
    private void handleDeleteSuccess() {
        LogUtils.INSTANCE.d(TAG, "Receiver: deleteSuccess, 默认卡: " + Constants.INSTANCE.getDefaultCard());
        //卡片列表更新后，需要重新勾选默认卡
        if (mCardType == 0) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledBusCards();
        } else if (mCardType == 1) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledMifareCards();
        } else if (mCardType == -1) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledAllCards();
        }

        if (mInstalledCardsList == null || mInstalledCardsList.isEmpty()) {
            finish();
        } else if (Constants.INSTANCE.getDefaultCard().equals("")) {
            //运行到此，可确定至少存在一张卡，所以可以直接选中第一项
            mPresenter.activateCard(mInstalledCardsList.get(0));
        }
    }

    private void handleUpdateDetail() {
        LogUtils.INSTANCE.d(TAG, "Receiver: updateDetail, 默认卡: " + mDefaultCardAid);
        mPresenter.getCardDetail(mDefaultCardAid);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.INSTANCE.d(TAG, "versionName: 2.7.4-1211-1956, versionType: release");
    }

    /**
     * Runs when the screen comes back. The default and the list are reloaded for the current mode.
     * Only bus mode refreshes the balance and handles a pending detail read.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mDefaultCardAid = Constants.INSTANCE.getDefaultCard();
        LogUtils.INSTANCE.d(TAG, "------------onRestart------defaultCard-------" + mDefaultCardAid);

        if (mCardType == 0) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledBusCards();
            if (mInstalledCardsList != null && !mInstalledCardsList.isEmpty()) {
                if (mDefaultCardAid.equals("") && mPresenter != null) {
                    mPresenter.getActivateCard();
                } else {
                    mTvBalance.setText(getString(R.string.balance_colon) + String.format(getString(R.string.priceformat), ConfigTool.INSTANCE.getCacheBalance(mDefaultCardAid)));
                    if (mIsNeedUpdateDetail) {
                        handleUpdateDetail();
                    }
                }
            }
        } else if (mCardType == 1) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledMifareCards();
        } else if (mCardType == -1) {
            mInstalledCardsList = CmSpUtils.getInstance().getInstalledAllCards();
        }

        // In every mode, a null or empty list closes the screen.
        if (mInstalledCardsList == null || mInstalledCardsList.isEmpty()) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toobar_menu_swipe_card, menu);
        // The menu item's action view holds two buttons: the card detail button and the close
        // button.
        MenuItem menuItem = menu.findItem(R.id.action_swipe_card_flavor);

        //去往详情页的按钮
        final ImageButton btnCardList = menuItem.getActionView().findViewById(R.id.item_menu_cardlist);
        btnCardList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取最新的默认卡
                mDefaultCardAid = Constants.INSTANCE.getDefaultCard();
                //根据默认卡类型启动不同的详情页
                if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                    Intent intent = new Intent(SwipeCardActivity.this, CardDetailActivity.class);
                    intent.putExtra("instanceId", mDefaultCardAid);
                    intent.putExtra("isDefault", true);
                    startActivity(intent);

                } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1){
                    String appCode = ResTool.INSTANCE.getAppCodeByMFAid(mDefaultCardAid);
                    String blockStr = ConfigTool.INSTANCE.getMifareDetail(appCode);
                    LogUtils.INSTANCE.d(TAG, "swipecard mifare detail: " + blockStr);

                    // The door detail page opens only when the cached block string contains
                    // DoorControlManager.getSpace(); otherwise the tap does nothing.
                    if (blockStr.contains(DoorControlManager.INSTANCE.getSpace())) {
                        int coverNo = DoorControlManager.INSTANCE.queryAccessCoverNoByAppCode(appCode);
                        String name = DoorControlManager.INSTANCE.queryAccessName(blockStr);
                        LogUtils.INSTANCE.d(TAG, "swipecard mifare coverNo: " + coverNo);
                        Intent intent = new Intent(SwipeCardActivity.this, MifareDetailActivity.class);
                        intent.putExtra("appCode", appCode);
                        intent.putExtra("coverNo", coverNo);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                }
            }
        });

        final ImageButton btnClose = menuItem.getActionView().findViewById(R.id.item_menu_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    public void problemHelp(View view) {
        // FAQ type 1 is used for bus cards and type 2 for door cards. Mixed mode uses the
        // default's kind, and opens nothing when the default is neither kind.
        if (mCardType == 0) {
            Intent intent = new Intent(SwipeCardActivity.this, FaqActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (mCardType == 1) {
            Intent intent = new Intent(SwipeCardActivity.this, FaqActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (mCardType == -1) {
            if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                Intent intent = new Intent(SwipeCardActivity.this, FaqActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
                Intent intent = new Intent(SwipeCardActivity.this, FaqActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        }
    }

    /**
     * 处理充值点击跳转逻辑：无默认卡时提示设置默认卡，门卡未入驻跳转到入驻页，公交卡跳转到充值页
     *
     * @param view
     */
    public void swipeRecharge(View view) {
        // The network check comes first, so an offline tap only shows the network error.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogTool.INSTANCE.showNetError();
            return;
        }

        mDefaultCardAid = Constants.INSTANCE.getDefaultCard();

        // An empty name also counts as no default. That is the case after the bus or door layout
        // drew its placeholder.
        if (mDefaultCardAid.equals("") || mTvCardName.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.toast_setting_default), Toast.LENGTH_SHORT).show();
            showDialog();
        } else {
            if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 1) {
                String appCode = ResTool.INSTANCE.getAppCodeByMFAid(mDefaultCardAid);
                int state = DoorControlManager.INSTANCE.queryStateByAppCode(appCode);
                // Only a door card that hasn't been entered leads to the entry screen; door cards
                // in other states do nothing here.
                if (state == 0) {
                    Intent intent = new Intent(this, EnterActivity.class);
                    intent.putExtra("appCode", appCode);
                    startActivity(intent);
                }
            } else if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                // mBjLock, mVersion, mStartTime, mEndTime and mCardNo are only filled by
                // refreshCardDetail. Without a successful read, a new read is requested and the
                // user is asked to try again.
                if (!mReadDetailSuccess) {
                    mPresenter.getCardDetail(mDefaultCardAid);
                    Toast.makeText(this, getString(R.string.recharge_tip3), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A locked card gets a toast and recharge stops.
                if (mBjLock) {
                    Toast.makeText(this, getString(R.string.recharge_tip1), Toast.LENGTH_SHORT).show();
                    return;
                }

                // mVersion is only read for cards where isBJApp is true. Empty means no version has
                // been read for this card.
                if (ConfigTool.INSTANCE.isBJMotCard(mDefaultCardAid) && mVersion.isEmpty()) {
                    Toast.makeText(this, getString(R.string.recharge_tip2), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Either verifier returning false ends the flow without opening recharge.
                if (ConfigTool.INSTANCE.isBJMotCard(mDefaultCardAid)) {
                    if (!VerifyTool.INSTANCE.verifyBJMotCard(mVersion, mStartTime, mEndTime)) {
                        return;
                    }
                }
                if (ConfigTool.INSTANCE.isBJCard(mDefaultCardAid)) {
                    if (!VerifyTool.INSTANCE.verifyBJCard()) {
                        return;
                    }
                }

                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("instanceId", mDefaultCardAid);
                intent.putExtra("actionType", "topup");
                // The card number comes from the last successful detail read.
                intent.putExtra("cardNo", mCardNo);
                startActivity(intent);
            }
        }
    }

    @Override
    public void refreshCardDetail(SeCard seCard) {
        // A null answer leaves the view as it is and schedules another read for the next
        // onRestart.
        if (seCard == null) {
            mIsNeedUpdateDetail = true;
            // the number, dates and lock kept from an earlier read may be another card's
            mReadDetailSuccess = false;
            return;
        }
        mIsNeedUpdateDetail = false;
        mReadDetailSuccess = true;
        if (!seCard.getBalance().equals("")) {
            LogUtils.INSTANCE.d(TAG, seCard.getCardNumber() + " se balance : " + seCard.getBalance());
            //余额单位为分，转换为元
            String cacheBalance = MathUtils.INSTANCE.formatNumber(Float.parseFloat(seCard.getBalance()) / 100);
            // The cache is keyed by the current default AID, not by anything in seCard, so the
            // answer is taken to belong to the current default.
            ConfigTool.INSTANCE.setCacheBalance(cacheBalance, mDefaultCardAid);

            mTvBalance.setText(getString(R.string.balance_colon) + String.format(getString(R.string.priceformat), cacheBalance));
        } else {
            mTvBalance.setText(getString(R.string.my_balance_default));
        }

        mStartTime = seCard.getStartTime();
        mEndTime = seCard.getEndTime();
        mCardNo = seCard.getCardNumber();
        // Version and lock state are only read for cards where isBJApp is true. Other cards get
        // the values of a screen that has read none.
        if (ConfigTool.INSTANCE.isBJApp(mDefaultCardAid)) {
            mVersion = seCard.getVersion();
            mBjLock = seCard.getBjLock();
        } else {
            mVersion = "";
            mBjLock = false;
        }

        // This always draws the bus layout. Detail reads are requested for bus defaults and in bus
        // mode.
        mTvCardName.setVisibility(View.INVISIBLE);
        mTvCardName.setText(ResTool.INSTANCE.getCardNameById(mDefaultCardAid, this, null, false));
        mCvDefaultCard.setForeground(ResTool.INSTANCE.getCardImageById(mDefaultCardAid, this, null, ConfigTool.INSTANCE.getCacheCardStatus(mDefaultCardAid)));

        mBalanceRechargeLayout.setVisibility(View.VISIBLE);
        mBtnRecharge.setText(getString(R.string.recharge));

        mTvDefaultCardTips.setVisibility(View.GONE);
    }

    @Override
    public void refreshActivateState(String aid, boolean state, boolean success) {
        // On success the AID becomes the default. An open dialog means the user picked it there,
        // so the code shows a toast, closes the dialog and scrolls back to the top.
        if (success) {
            mDefaultCardAid = aid;
            if (mDialog != null) {
                Toast.makeText(SwipeCardActivity.this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                mDialog.cancel();
                mDialog = null;
                if (mScrollView != null) {
                    mScrollView.smoothScrollTo(0, 0);
                }
            }

            // The default is stored and the widget updated before the follow-up read, so refreshUI
            // and refreshCardDetail see the new card.
            Constants.INSTANCE.setDefaultCard(mDefaultCardAid);
            WalletApplication.Companion.updateWidget();

            LogUtils.INSTANCE.d(TAG, aid + " 激活成功");

            // A bus card needs its balance read; a door card is only redrawn from cached door
            // data.
            if (CommonUtils.isBusOrMifare(mDefaultCardAid) == 0) {
                mPresenter.getCardDetail(mDefaultCardAid);
            } else {
                refreshUI();
            }
        } else {
            // On failure the stored default is unchanged and the view is redrawn from it.
            refreshUI();
            Toast.makeText(this, getString(R.string.toast_actived_failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refreshDefaultCard(String aid) {
        // The presenter answers "" or "-1" when no usable active card was found. "" activates the
        // first installed card. "-1" activates the stored default again, or the first installed
        // card when none is stored.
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
            // With no installed list there is nothing to match against or to fall back on, so
            // nothing happens.
            if (mInstalledCardsList == null || mInstalledCardsList.isEmpty()) {
                return;
            }
            //SE中的默认卡不在当前列表中时，按卡片类型重新设置默认卡或提示
            if (mInstalledCardsList.contains(aid)) {
                // The AID is adopted only locally. refreshUI still draws from Constants' default.
                mDefaultCardAid = aid;
                refreshUI();
            } else {
                if (mCardType == 0) {
                    // For example, in bus mode when the active card is a door AID missing from the
                    // bus list, the first bus card is activated. A missing bus AID only gets the
                    // "not in list" toast.
                    if (CommonUtils.isBusOrMifare(aid) == 1) {
                        setDefaultCard();
                    } else {
                        Toast.makeText(this, getString(R.string.toast_default_card_not_in), Toast.LENGTH_SHORT).show();
                    }
                } else if (mCardType == 1) {
                    if (CommonUtils.isBusOrMifare(aid) == 0) {
                        setDefaultCard();
                    } else {
                        Toast.makeText(this, getString(R.string.toast_default_card_not_in), Toast.LENGTH_SHORT).show();
                    }
                } else if (mCardType == -1) {
                    Toast.makeText(this, getString(R.string.toast_default_card_not_in), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, the screen reports state 2.
        CommonConstants.IS_SWIPE_ACTIVITY_START = 2;
    }

    private void setDefaultCard() {
        // A null or empty list makes this a no-op, so no activation is requested.
        if (mInstalledCardsList != null && !mInstalledCardsList.isEmpty()) {
            mPresenter.activateCard(mInstalledCardsList.get(0));
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching first means presenter answers that arrive later no longer reach this view.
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

        // 取消Receiver的注册
        if (mOperationReceiver != null) {
            // Pairs with the single registerReceiver in initData.
            unregisterReceiver(mOperationReceiver);
        }

        mInstalledCardsList = null;
        // -1 marks the screen as destroyed.
        CommonConstants.IS_SWIPE_ACTIVITY_START = -1;
        super.onDestroy();
    }

    /**
     * 监听刷卡页更新广播，收到updateDetail时标记需要刷新卡片详情
     */
    private class OperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD)) {
                String orderType = intent.getStringExtra("orderType");

                // Any other orderType is ignored. The flag set here is acted on only by onRestart
                // in bus mode.
                if (orderType != null && orderType.equals("updateDetail")) {
                    LogUtils.INSTANCE.d(TAG, "swipecard received broadcast: orderType = " + orderType);
                    mIsNeedUpdateDetail = true;
                }
            }
        }
    }

    @Override
    public void updateCardNoForBJCard(String cardNo) {

    }
}
