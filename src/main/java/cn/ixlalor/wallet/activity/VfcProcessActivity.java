/*
 * Runs one secure-element card operation, chosen by the "actionType" extra, and shows its
 * progress, then opens VfcResultActivity with the outcome and finishes. initData reads the extras
 * and attaches a CardNoPresenter, initView picks the tip text, and start launches the chain. For
 * issueTopup the chain is install, personalization, card query, recharge and activation;
 * personalized, topup and topupgoon run shorter tails of it, deleteapp runs a card query then
 * deletion, and refund makes a network call. Card commands run as runnables on a shared pool and
 * report through CommandResultListener, while presenter results come back through showCardDetail,
 * showDeleteActionDetail and activateResult. The fields orderNo, cardNo and isSuccess carry state
 * from one step to the next.
 */
package cn.ixlalor.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.bean.SeCard;
import cn.ixlalor.wallet.activity.common.CommandResultListener;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.DeleteCardRunnable;
import cn.ixlalor.wallet.activity.common.LoadInstallRunnable;
import cn.ixlalor.wallet.activity.common.PersonalizedRunnable;
import cn.ixlalor.wallet.activity.common.RechargeRunnable;
import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.activity.model.ReFundRequest;
import cn.ixlalor.wallet.activity.mvp.CardNoContract;
import cn.ixlalor.wallet.activity.mvp.CardNoPresenter;
import cn.ixlalor.wallet.api.net.RetrofitManager;
import cn.ixlalor.wallet.base.BaseActivity;
import cn.ixlalor.wallet.base.BaseResponse;
import cn.ixlalor.wallet.omapi.base.LocalService;
import cn.ixlalor.wallet.utils.CmSpUtils;
import cn.ixlalor.wallet.utils.CommonUtils;
import cn.ixlalor.wallet.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CardNoContract.View so the presenter can hand card queries and activation results
 * back into this activity's step chain.
 */
public class VfcProcessActivity extends BaseActivity implements CardNoContract.View {
    private String instanceId;
    private CardNoPresenter mPresenter;
    private String orderNo;
    private String cardNo;
    private String actionType;
    private ProgressBar progressBar;
    private TextView tvTips;
    private TextView subTitle;
    /**
     * Every card-command runnable of this screen runs on this pool, and each path here starts its
     * commands one after another, each from the previous command's callback.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
    private DeleteCardThread mDeleteCardThread = new DeleteCardThread(this);
    /**
     * Holds the recharge outcome until activateResult on the issueTopup path; it stays false until
     * a recharge reports.
     */
    private boolean isSuccess = false;

    @Override
    public CharSequence initTitle() {
        return null;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_vfc_process;
    }

    @Override
    public void initData() {
        // With no intent, actionType stays null, and the switch on it in initView would then throw
        // a NullPointerException.
        Intent intent = getIntent();
        if (intent != null) {
            actionType = intent.getStringExtra("actionType");
            instanceId = intent.getStringExtra("instanceId");
            // orderNo is read from the intent only when "defaultValue" is 1. Otherwise it stays
            // null until personalize() fills it from the stored order info.
            int defaultValue = intent.getIntExtra("defaultValue", 0);
            if (defaultValue == 1) {
                orderNo = intent.getStringExtra("orderNo");
            }
        }
        // The null check keeps a second initData call from attaching another presenter.
        if (mPresenter == null) {
            mPresenter = new CardNoPresenter();
            mPresenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null)
            mPresenter.detachView();

        //释放所有资源
        try {
            // Blocks for up to 500 ms before shutdown is called; shutdown then refuses new tasks
            // but lets any running command finish.
            mThreadPool.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public void initView() {
        progressBar = findViewById(R.id.progression_bar);
        // 50 is the starting progress; later steps raise it to 60, 70, 80 and 95, and every end
        // path sets 100.
        progressBar.setProgress(50);
        tvTips = findViewById(R.id.tv_process_tips);
        subTitle = findViewById(R.id.sub_title);
        // These numbers are local to this method: refund is 4 and topupgoon is 5, the reverse of
        // start's numbering, so the two switches must be edited together. An actionType matching
        // no case leaves mode at -1 and the tip text unchanged.
        int mode = -1;
        switch (actionType) {
            case "issueTopup":
                mode = 0;
                break;
            case "topup":
                mode = 1;
                break;
            case "deleteapp":
                mode = 2;
                break;
            case "personalized":
                mode = 3;
                break;
            case "topupgoon":
                mode = 5;
                break;
            case "refund":
                mode = 4;
                break;
        }
        switch (mode) {
            case 0:
                tvTips.setText(getString(R.string.processing));
                break;
            case 1:
                tvTips.setText(getString(R.string.recharging));
                break;
            case 2:
                tvTips.setText(getString(R.string.deleting_card));
                // Only the deletion path hides the subtitle.
                subTitle.setVisibility(View.GONE);
                break;
            case 3:
                tvTips.setText(getString(R.string.processing));
                break;
            case 4:
                tvTips.setText(getString(R.string.refunding));
                break;
            case 5:
                tvTips.setText(getString(R.string.recharging));
                break;
        }
    }

    @Override
    public void start() {
        // Uses the same strings as initView but its own numbering; an unknown actionType leaves
        // -1, and then start launches nothing.
        int mode = -1;
        switch (actionType) {
            case "issueTopup":
                mode = 0;
                break;
            case "topup":
                mode = 1;
                break;
            case "deleteapp":
                mode = 2;
                break;
            case "personalized":
                mode = 3;
                break;
            case "topupgoon":
                mode = 4;
                break;
            case "refund":
                mode = 5;
                break;

        }
        switch (mode) {

            // issueTopup runs the longest chain: install, then personalize, card query, recharge
            // and activation, each step started from the previous step's callback.
            case 0:

                //下载安装
                downloadApp();
                break;
            // topup queries the card number first, and showCardDetail then recharges against the
            // stored order info.
            case 1:
                progressBar.setProgress(60);
                //查询cardNo
                mPresenter.getCardDetail(instanceId);

                break;
            // The presenter answers through showDeleteActionDetail, which then starts deleteApp.
            case 2:
                //删除应用
                mPresenter.getDeleteActionDetail(instanceId);

                break;
            // Skips installation and enters the chain at personalization.
            case 3:
                // 个人化
                progressBar.setProgress(70);
                personalize();
                break;
            // No card query runs on this path, so cardNo is still null when recharge builds its
            // runnable.
            case 4:
                LogUtils.INSTANCE.d("RechargeGoon----Start----CardNo:" + cardNo);
                recharge(orderNo);
                break;
            // buildRefundRequest reads the orderNo field, which is non-null here only when the
            // intent carried it with defaultValue 1.
            case 5:
                refund(orderNo);
                break;

        }
    }

    /**
     * Runs the delete command for the card number from showDeleteActionDetail. On success it also
     * removes the cached card and sets its cached status to "-1", then hands the result to
     * VfcResultActivity.
     */
    private void deleteApp(String cardNo) {
        LogUtils.INSTANCE.d("DeleteApp------Start");

        DeleteCardRunnable deleteCardRunnable = new DeleteCardRunnable(this, instanceId, cardNo);
        deleteCardRunnable.setCommandResultListener(new CommandResultListener() {
            @Override
            public void onCommandResult(boolean isSuccess, int errCode) {
                LogUtils.INSTANCE.d("DeleteApp------Over");
                // Channels are closed before the result screen opens, on success and on failure
                // alike.
                closeChannelAll();
                progressBar.setProgress(100);
                if (isSuccess) {
                    ConfigTool.INSTANCE.deleteCardCache(instanceId);
                    ConfigTool.INSTANCE.setCacheCardStatus(instanceId,"-1");
                }
                Intent intent = new Intent(VfcProcessActivity.this, VfcResultActivity.class);
                intent.putExtra("success", isSuccess);
                intent.putExtra("instanceId", instanceId);
                intent.putExtra("actionType", actionType);
                startActivity(intent);
                finish();
            }
        });
        mThreadPool.execute(deleteCardRunnable);
    }

    /**
     * Builds a delete runnable with the same result handling as deleteApp, except that the cached
     * card data and status are left as they are.
     */
    private void handleDeleteCard(String cardNo) {
        DeleteCardRunnable deleteCardRunnable = new DeleteCardRunnable(this, instanceId, cardNo);
        deleteCardRunnable.setCommandResultListener(new CommandResultListener() {
            @Override
            public void onCommandResult(boolean isSuccess, int errCode) {
                LogUtils.INSTANCE.d("DeleteApp------Over");
                closeChannelAll();
                progressBar.setProgress(100);
                Intent intent = new Intent(VfcProcessActivity.this, VfcResultActivity.class);
                intent.putExtra("success", isSuccess);
                intent.putExtra("instanceId", instanceId);
                intent.putExtra("actionType", actionType);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Sends the recharge command for orderNo against cardNo and instanceId. On success the card is
     * cached as newly issued; issueTopup then goes on to activation, while every other action ends
     * here with the result screen.
     */
    private void recharge(String orderNo) {
        LogUtils.INSTANCE.d("Recharge------Start");

        // On the card-query paths, cardNo has been set by showCardDetail before this runs.
        RechargeRunnable rechargeRunnable = new RechargeRunnable(this, orderNo, cardNo, instanceId);
        rechargeRunnable.setCommandResultListener(new CommandResultListener() {
            @Override
            public void onCommandResult(boolean isSuccess, int errCode) {
                if (isSuccess) {
                    ConfigTool.INSTANCE.cacheNewIssueCard(instanceId);
                }
                // Kept in the field because the activation outcome arrives later, in
                // activateResult.
                VfcProcessActivity.this.isSuccess = isSuccess;
                progressBar.setProgress(95);
                // For issueTopup, activation is requested even when the recharge failed;
                // activateResult then combines both outcomes.
                if (actionType.equals("issueTopup")) {
                    LogUtils.INSTANCE.d("Recharge------Success---And_GoActivateCard");
                    closeChannelAll();
                    mPresenter.activateCard(instanceId);
                } else {
                    LogUtils.INSTANCE.d("RechargeGoon------Success---Over");
                    closeChannelAll();
                    progressBar.setProgress(100);
                    Intent intent = new Intent(VfcProcessActivity.this, VfcResultActivity.class);
                    intent.putExtra("success", isSuccess);
                    intent.putExtra("instanceId", instanceId);
                    intent.putExtra("actionType", actionType);
                    startActivity(intent);
                    finish();
                }
            }
        });
        mThreadPool.execute(rechargeRunnable);
    }

    /**
     * First step of issueTopup: installs the applet for instanceId. A reasonCode of -1 shows a
     * short toast about insufficient chip memory and still falls through to the success or failure
     * branch below, so closeChannelAll can run twice.
     */
    private void downloadApp() {
        LogUtils.INSTANCE.d("DownLoadApp----Start");
        LoadInstallRunnable loadInstallRunnable = new LoadInstallRunnable(this, instanceId);
        loadInstallRunnable.setCommandResultListener(new CommandResultListener() {
            @Override
            public void onCommandResult(boolean isSuccess, int reasonCode) {
                if (reasonCode == -1) {
                    Toast.makeText(VfcProcessActivity.this, "芯片内存空间不足！", Toast.LENGTH_SHORT).show();
                    closeChannelAll();
                }
                if (isSuccess) {
                    LogUtils.INSTANCE.d("DownLoadApp----Success");
                    closeChannelAll();
                    // Progress 70 matches the personalized path's starting value, since both paths
                    // continue in personalize.
                    progressBar.setProgress(70);
                    // 个人化
                    personalize();
                } else {
                    LogUtils.INSTANCE.d("DownLoadApp----Fail");
                    closeChannelAll();
                    progressBar.setProgress(100);
                    Intent intent = new Intent(VfcProcessActivity.this, VfcResultActivity.class);
                    intent.putExtra("success", isSuccess);
                    intent.putExtra("instanceId", instanceId);
                    intent.putExtra("actionType", actionType);
                    startActivity(intent);
                    finish();
                }
            }
        });
        this.mThreadPool.execute(loadInstallRunnable);
    }

    /**
     * 个人化请求
     */
    private void personalize() {
        LogUtils.INSTANCE.d("Personalized----Start");
        // A null orderNo is taken from the stored order info minus its first two characters, so a
        // stored "ABxyz" gives "xyz". The result is kept in the field so that issueTopup's later
        // recharge reuses it. A stored string shorter than two characters makes substring throw.
        if (orderNo == null) {
            orderNo = CmSpUtils.getInstance().getCurOrderInfo().substring(2);
        }
        PersonalizedRunnable personalizedRunnable = new PersonalizedRunnable(this, orderNo, instanceId);
        personalizedRunnable.setCommandResultListener(new CommandResultListener() {
            @Override
            public void onCommandResult(boolean isSuccess, int errCode) {
                // Closes the channels directly through LocalService, the same call that
                // closeChannelAll makes.
                LocalService.Companion.getInstance().closeChannelAll();
                if (isSuccess) {
                    LogUtils.INSTANCE.d("Personalized----Success");
                    progressBar.setProgress(80);
                    //查询cardNo
                    mPresenter.getCardDetail(instanceId);
                } else {
                    LogUtils.INSTANCE.d("Personalized----Fail");
                    progressBar.setProgress(100);
                    Intent intent = new Intent(VfcProcessActivity.this, VfcResultActivity.class);
                    intent.putExtra("success", isSuccess);
                    intent.putExtra("instanceId", instanceId);
                    intent.putExtra("actionType", actionType);
                    startActivity(intent);
                    finish();
                }
            }
        });
        this.mThreadPool.execute(personalizedRunnable);

    }

    /**
     * Skips the card entirely and posts a signed request. Retrofit delivers these callbacks on the
     * main thread, so the progress bar and startActivity calls are made there. buildRefundRequest
     * reads the orderNo field rather than this parameter, and start passes the same value.
     */
    private void refund(String orderNo) {
        LogUtils.INSTANCE.d("ReFund----Start");
        RetrofitManager.INSTANCE.getService_vfc().refund(buildRefundRequest()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Retrofit gives a null body for non-2xx responses, so those count as failure;
                // success needs a body whose return code is exactly "0".
                BaseResponse responseBody = response.body();
                progressBar.setProgress(100);
                boolean success = false;
                if (responseBody != null && "0".equals(responseBody.getReturnCode())) {
                    success = true;
                }
                LogUtils.INSTANCE.d("ReFund----Over");
                Intent intent = new Intent(VfcProcessActivity.this, VfcResultActivity.class);
                intent.putExtra("success", success);
                intent.putExtra("instanceId", instanceId);
                intent.putExtra("actionType", actionType);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A transport failure, such as no network, is reported as a failed refund with no
                // retry.
                progressBar.setProgress(100);
                Intent intent = new Intent(VfcProcessActivity.this, VfcResultActivity.class);
                intent.putExtra("success", false);
                intent.putExtra("instanceId", instanceId);
                intent.putExtra("actionType", actionType);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * cplc is read once, so the request field and the chip-manufacturer value derived from it
     * always agree.
     */
    private ReFundRequest buildRefundRequest() {
        String cplc = ConfigTool.INSTANCE.getCplc();

        ReFundRequest refundRequest = new ReFundRequest();
        refundRequest.setCommand("refund");
        refundRequest.setCaller("OnePlusWallet");
        refundRequest.setSpid("00000000000000000000");
        refundRequest.setOrderNo(this.orderNo);
        refundRequest.setIssuerid(ResTool.INSTANCE.getIssuerid(this.instanceId));
        refundRequest.setCplc(cplc);
        refundRequest.setDeviceModel(ResTool.INSTANCE.getVFCMobileVersion());
        refundRequest.setAppletAid(this.instanceId);
        refundRequest.setSeChipManuFacturer(CommonUtils.getSETypeByCPLC(cplc));
        // Signing comes after every other field except signType is set, so those values are
        // already in the request when getSignedString receives it.
        refundRequest.setSign(CommonUtils.getSignedString("YOUR_RSA_PRIVATE_KEY", refundRequest));
        refundRequest.setSignType("SHA256WithRSA");
        CommonUtils.logJson(null, refundRequest);
        return refundRequest;
    }


    @Override
    public void showCardDetail(SeCard vfcSeCard) {
        // A null card starts nothing further, and showError does nothing, so the screen stays at
        // its last progress value.
        if (vfcSeCard != null) {
            cardNo = vfcSeCard.getCardNumber();
            // issueTopup recharges with the orderNo field set by personalize or by the intent.
            // topup and personalized reread the stored order info instead, dropping its first two
            // characters as personalize does.
            if (actionType.equals("issueTopup")) {
                LogUtils.INSTANCE.d("SelectCardInfo-----Success---CardNo:" + cardNo);
                recharge(orderNo);
            } else {
                recharge(CmSpUtils.getInstance().getCurOrderInfo().substring(2));
            }
        }
    }

    @Override
    public void showError(String errorMsg) {
    }

    @Override
    public void handlerRxEvent(Object o) {

    }

    @Override
    public void showDeleteActionDetail(SeCard vfcSeCard) {
        // When no card is found, the literal "unknown" is passed as the card number so the delete
        // command still runs.
        if (vfcSeCard != null) {
            deleteApp(vfcSeCard.getCardNumber());
        } else {
            deleteApp("unknown");
        }
    }

    private void closeChannelAll() {
        LocalService.Companion.getInstance().closeChannelAll();
    }

    /**
     * Called back after recharge's activateCard request on the issueTopup path; only the exact
     * string "success" counts as activated.
     */
    @Override
    public void activateResult(String result) {
        LogUtils.INSTANCE.d("Acticate---Over---Result:" + result);
        progressBar.setProgress(100);

        // Success needs both the recharge kept in isSuccess and the activation.
        Intent intent = new Intent(this, VfcResultActivity.class);
        intent.putExtra("success", isSuccess && "success".equals(result));
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("actionType", actionType);
        startActivity(intent);
        finish();
    }


    //删除卡片的线程任务

    private static class DeleteCardThread extends Thread {
        /**
         * Held weakly so a queued thread does not keep a destroyed activity alive; run expects the
         * activity to still be reachable, since get returns null once it has been collected.
         */
        private WeakReference<VfcProcessActivity> mWeakActivity;
        private String cardNo;

        public DeleteCardThread(VfcProcessActivity activity) {
            mWeakActivity = new WeakReference<VfcProcessActivity>(activity);
        }

        /**
         * Returns the thread itself so the card number can be set and the thread started in one
         * expression.
         */
        public Thread setCardNo(String cardNo){
            this.cardNo = cardNo;
            return this;
        }


        @Override
        public void run() {
            super.run();
            VfcProcessActivity activity = mWeakActivity.get();
            activity.handleDeleteCard(cardNo);
        }
    }
}
