/*
 * Runs a bound Android service that lets other apps query, pay for, issue, recharge and delete
 * transit cards over AIDL. Each binder call first checks the wallet environment and the caller's
 * issuer ID, then renames map keys to the names the presenter uses and hands the work to
 * SmartCardOpenPresenter. The presenter reports outcomes back through showError and showSuccess,
 * which update stored card state and broadcast RECEIVER_UPDATE_SWIPECARD so screens can refresh.
 * Payment is asynchronous: getOrderNo opens a transparent activity and blocks on a
 * ConditionVariable until PaymentReceiver stores a JSON result and opens it. Issue, recharge,
 * delete and card-info calls share a one-second rate limit and a ReentrantLock, so only one card
 * script or card read runs at a time.
 */
package cn.ixlalor.wallet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.aidl.ISmartCardOpenService;
import cn.ixlalor.wallet.aidl.ResultCodeConstant;
import cn.ixlalor.wallet.aidl.ResultStringJson;
import cn.ixlalor.wallet.aidl.SmartCardOpenContract;
import cn.ixlalor.wallet.aidl.SmartCardOpenPresenter;
import cn.ixlalor.wallet.aidl.TransparentActivity;
import cn.ixlalor.wallet.utils.CmSpUtils;
import cn.ixlalor.wallet.utils.LogUtils;

import com.oneplus.lib.widget.ArrayUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the presenter's view: the presenter is attached in onCreate and detached in onDestroy.
 */
public class SmartCardOpenService extends Service implements SmartCardOpenContract.View {

    private final String TAG = "SmartCardOpenService";

    /**
     * Latest payment result as a JSON string. PaymentReceiver writes it on the main thread, and
     * getOrderNo reads it on a binder thread once mOrderNoLock opens.
     */
    private String mOrderNoResult = "";
    /**
     * Gate that getOrderNo closes before launching payment and then blocks on; PaymentReceiver
     * opens it. A ConditionVariable stays open until it is closed again.
     */
    private ConditionVariable mOrderNoLock = new ConditionVariable();

    /**
     * Minimum gap in milliseconds between rate-limited calls.
     */
    private int mIntervalTime = 1000; //两次操作时间间隔
    /**
     * Time of the last accepted rate-limited call, shared by issueCard, recharge, deleteCard and
     * queryTrafficCardInfo. For example, if the last call was at 10000 ms, a call at 10600 gives a
     * difference of 600 < 1000 and is rejected without moving this value; a call at 11000 gives
     * exactly 1000, is accepted and is stored. Math.abs means a clock set back by less than a
     * second also blocks calls.
     */
    private long mOperateCardLastTime = 0L; //最后一次操作时间

    private SmartCardOpenPresenter mPresenter;
    private PaymentReceiver mPaymentReceiver;
    private CardManagerBinder mCardManagerBinder;
    /**
     * Serializes startDoScript and getCardDetail across binder threads, so concurrent issue,
     * recharge, delete and card-info calls run one after another.
     */
    private Lock lock = new ReentrantLock();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.INSTANCE.d(TAG, "Service created");

        // Every binder method uses mPresenter. Android calls onCreate before onBind, so the
        // presenter is ready by the time a client holds the binder.
        if (mPresenter == null) {
            mPresenter = new SmartCardOpenPresenter();
            mPresenter.attachView(this);
        }

        if (mCardManagerBinder == null) {
            mCardManagerBinder = new CardManagerBinder();
        }

        if (mPaymentReceiver == null) {
            mPaymentReceiver = new PaymentReceiver();
        }

        // Listens for payment outcome broadcasts; any of these three actions releases a waiting
        // getOrderNo.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ResultCodeConstant.RECEIVER_ACTION_WECHAT_PAYMENT);
        intentFilter.addAction(ResultCodeConstant.RECEIVER_ACTION_ALIPAY_PAYMENT);
        intentFilter.addAction(ResultCodeConstant.RECEIVER_ACTION_ALIPAY_PAYMENT_FAILED);
        // The flag form of registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering these actions; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPaymentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPaymentReceiver, intentFilter);
        }

    }

    @Override
    public void showError(String errorMsg) {

    }

    /**
     * Handles a failed presenter operation. An empty orderNo is only logged and nothing is stored.
     * Otherwise the order is recorded as the instance's failed order. For the two error-message
     * endings checked below, a toast is shown and the record is replaced with an empty order, so
     * only other errors leave a failed order stored.
     */
    @Override
    public void showError(String instanceId, String orderNo, String errorCode, String errorMsg) {

        LogUtils.INSTANCE.e(TAG, "errcode: " + errorCode + ", errmsg: " + errorMsg);

        if (orderNo.equals("")) {
            LogUtils.INSTANCE.e(TAG, "删卡忽略失败订单");
            return;
        }

        // Nothing is recorded when instanceId is empty, and the toast branches below then skip
        // their reset too.
        if (!instanceId.equals("")) {
            ConfigTool.INSTANCE.setFailOrder(orderNo, instanceId);
        }

        // Matching uses the suffix of errorMsg, not errorCode. For example, a message ending in
        // 2699 or 2677 shows the repayment toast, and one ending in 1133 shows the try-later
        // toast.
        if (errorMsg.endsWith("2699") || errorMsg.endsWith("2677")) {
            Toast.makeText(this, getString(R.string.tip_order_repayments), Toast.LENGTH_SHORT).show();
            if (!instanceId.equals("")) {
                ConfigTool.INSTANCE.setFailOrder("", instanceId);
            }
        } else if (errorMsg.endsWith("1133")) {
            Toast.makeText(this, getString(R.string.tip_order_try_later), Toast.LENGTH_SHORT).show();
            if (!instanceId.equals("")) {
                ConfigTool.INSTANCE.setFailOrder("", instanceId);
            }
        }

    }

    /**
     * Clears the instance's failed-order record for every action type, then updates local state
     * for that action. An action type not listed below gets only this clearing.
     */
    @Override
    public void showSuccess(String instanceId, String actionType) {
        ConfigTool.INSTANCE.setFailOrder("", instanceId);
        // ISSUE also marks the instance as installed before broadcasting updateDetail; RECHARGE
        // only broadcasts.
        if (actionType.equals(ResultCodeConstant.ACTION_TYPE_ISSUE)) {
            LogUtils.INSTANCE.e(TAG, "开卡成功");

            CmSpUtils.getInstance().updateInstalledAllCards(instanceId, true);

            Intent intent = new Intent(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD);
            intent.putExtra("orderType", "updateDetail");
            sendBroadcast(intent);
        } else if (actionType.equals(ResultCodeConstant.ACTION_TYPE_RECHARGE)) {
            LogUtils.INSTANCE.e(TAG, "充值成功");

            Intent intent = new Intent(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD);
            intent.putExtra("orderType", "updateDetail");
            sendBroadcast(intent);
        } else if (actionType.equals(ResultCodeConstant.ACTION_TYPE_DELETE)
                || actionType.equals(ResultCodeConstant.ACTION_TYPE_SAFE_DELETE)) {
            LogUtils.INSTANCE.e(TAG, "删卡成功");

            // Deleting the default card also clears the default bus card, so neither default
            // points at a removed instance.
            if (instanceId.equals(Constants.INSTANCE.getDefaultCard())) {
                Constants.INSTANCE.setDefaultCard("");
                Constants.INSTANCE.setDefaultBusCard("");
            }

            // Marks the instance as not installed. The broadcast below sends deleteSuccess rather
            // than updateDetail so listeners can tell a removal apart from an update.
            CmSpUtils.getInstance().updateInstalledAllCards(instanceId, false);
            ConfigTool.INSTANCE.setCacheBalance("", instanceId); //删卡成功，清空缓存余额

            Intent intent = new Intent(ResultCodeConstant.RECEIVER_UPDATE_SWIPECARD);
            intent.putExtra("orderType", "deleteSuccess");
            sendBroadcast(intent);
        }
    }

    /**
     * Every client gets the single binder instance created in onCreate.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mCardManagerBinder;
    }

    /**
     * Detaches this view from the presenter and unregisters the receiver registered in onCreate.
     * Left registered, the receiver would outlive the service and be reported as leaked.
     */
    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }


        if (mPaymentReceiver != null) {
            unregisterReceiver(mPaymentReceiver);
            mPaymentReceiver = null;
        }
        super.onDestroy();
    }


    /**
     * Turns a payment broadcast into the JSON result that getOrderNo returns, then opens
     * mOrderNoLock. It runs on the main thread while getOrderNo waits on a binder thread.
     */
    private class PaymentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    //a broadcast that sets no result below releases getOrderNo with a failure
                    mOrderNoResult = new ResultStringJson().toStringJson(ResultCodeConstant.FAILED);

                    //支付宝支付结果
                    if (intent.getAction().equals(ResultCodeConstant.RECEIVER_ACTION_ALIPAY_PAYMENT)) {
                        LogUtils.INSTANCE.d(TAG, "alipay pay result");
                        String orderNo = intent.getStringExtra("orderNo");
                        String resultStatus = intent.getStringExtra("resultStatus");
                        String instanceId = intent.getStringExtra("instanceId");

                        // Both resultStatus and instanceId must be present, or the default failure
                        // stays. For example, 4000 or 6001 gives ALIPAY_PAY_FAILED and 6002 gives
                        // OPERATION_CANCEL. A 9000 with an orderNo gives SUCCESS carrying that
                        // orderNo, while a 9000 without one, or any other status, keeps the
                        // failure.
                        if (resultStatus != null && instanceId != null) {
                            if (resultStatus.equals("4000") || resultStatus.equals("6001")) {
                                mOrderNoResult = new ResultStringJson().toStringJson(ResultCodeConstant.ALIPAY_PAY_FAILED,
                                        ResultCodeConstant.ALIPAY_PAY_FAILED_MSG);

                            } else if (resultStatus.equals("6002")) {
                                mOrderNoResult = new ResultStringJson().toStringJson(ResultCodeConstant.OPERATION_CANCEL,
                                        ResultCodeConstant.OPERATION_CANCEL_MSG);
                            } else if (resultStatus.equals("9000") && orderNo != null) {
                                mOrderNoResult = new ResultStringJson().toStringJson(ResultCodeConstant.SUCCESS, "支付成功", orderNo);
                                LogUtils.INSTANCE.d(TAG, "getOrderNo broadcast: " + mOrderNoResult);
                            }
                        }

                    }
                    //支付宝支付失败
                    else if (intent.getAction().equals(ResultCodeConstant.RECEIVER_ACTION_ALIPAY_PAYMENT_FAILED)) {
                        LogUtils.INSTANCE.d(TAG, "alipay pay failed");
                        // errcode falls back to FAILED when the extra is missing, and errmsg may
                        // be null.
                        int errorCode = intent.getIntExtra("errcode", ResultCodeConstant.FAILED);
                        String errMsg = intent.getStringExtra("errmsg");
                        mOrderNoResult = new ResultStringJson().toStringJson(errorCode, errMsg);
                    }

                    // Opened for every broadcast that has an action, so the
                    // RECEIVER_ACTION_WECHAT_PAYMENT action, which has no branch above, also wakes
                    // getOrderNo.
                    if (mOrderNoLock != null) {
                        mOrderNoLock.open();
                    }
                }
            }
        }
    }


    /**
     * Starts the payment UI from a service context. FLAG_ACTIVITY_NEW_TASK is required because a
     * Service has no task of its own. payType travels under the orderType extra.
     */
    private void startTransparentActivity(String instanceId, int payType, String amount, String actionType) {
        Intent intent = new Intent(this, TransparentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("amount", amount);
        intent.putExtra("orderType", payType);
        intent.putExtra("actionType", actionType);
        startActivity(intent);
    }

    /**
     * Shared precondition check for the map-based binder calls. When every check passes it returns
     * ResultCodeConstant.SUCCESS_RESULT, and callers compare against that with equals. Otherwise
     * it returns a JSON error for the first check that fails, in this order: wallet environment,
     * issuerID present, issuerID listed in AIDL_INSTANCEID_LIMIT, and the cached CPLC exactly 84
     * characters long.
     */
    private String checkPermission(Map map) {
        //检查钱包环境与请求数据
        if (mPresenter.checkWalletEnvAndRequestData() != ResultCodeConstant.SUCCESS) {
            return new ResultStringJson().toStringJson(mPresenter.checkWalletEnvAndRequestData());
        } else {
            if (map == null || map.get("issuerID") == null) {
                return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_NOT_EMPTY);
            } else if (!ArrayUtils.contains(ResultCodeConstant.AIDL_INSTANCEID_LIMIT, map.get("issuerID"))) {
                return new ResultStringJson().toStringJson(ResultCodeConstant.NOT_IN_WHITE_LIST);
            } else if (Constants.INSTANCE.getCplc().length() != 84) {
                return new ResultStringJson().toStringJson(ResultCodeConstant.GET_CPLC_FAILED);
            } else {
                return ResultCodeConstant.SUCCESS_RESULT;
            }
        }
    }

    /**
     * AIDL implementation handed to clients. Calls arrive on binder threads, so several can run at
     * once. The map argument is edited in place to carry the key names the presenter expects.
     */
    class CardManagerBinder extends ISmartCardOpenService.Stub {

        /**
         * 获取cplc数据
         */
        @Override
        public String queryCplc() throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "queryCplc");
            // Only the environment check applies here: there is no issuer whitelist, CPLC length
            // check or rate limit.
            if (mPresenter.checkWalletEnvAndRequestData() != ResultCodeConstant.SUCCESS) {
                return new ResultStringJson().toStringJson(mPresenter.checkWalletEnvAndRequestData());
            } else {
                return mPresenter.getCplcAsyn();
            }

        }


        /**
         * 获取已安装的卡片列表
         */
        @Override
        public String checkIssueConditions(Map map) throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "checkIssueConditions: " + map);
            // After checkPermission passes, the issuerID value is used as the instance ID for the
            // installed-card lookup.
            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {
                String result = mPresenter.getInstalledCardList((String) map.get("issuerID"));
                LogUtils.INSTANCE.e(TAG, "checkIssueConditions result: " + result);
                return result;
            }

        }


        /**
         * 获取交易金额
         */
        @Override
        public String getTransactionAmount(Map map) throws RemoteException {
            LogUtils.INSTANCE.e(TAG, "getTransactionAmount: " + map);
            // The HashMap cast relies on AIDL unmarshalling a Map argument as a HashMap. Unlike
            // the card operations, the keys are passed on without renaming.
            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {
                return mPresenter.getTransactionAmount((HashMap) map);
            }
        }


        /**
         * 唤起支付页面(开卡传入初始金额，充值传入充值金额)，阻塞等待支付回调结果
         */
        @Override
        public String getOrderNo(Map map) throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "getOrderNo: " + map);
            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {

                // Only ISSUE and RECHARGE are accepted. Any other value, including a missing
                // actionType, gets PARAMS_TYPE_NOT_MATCH before any UI starts.
                String actionType = (String) map.get("actionType");
                String amount = (String) map.get("amount");
                String instanceId = (String) map.get("issuerID");

                if (!ResultCodeConstant.ACTION_TYPE_ISSUE.equals(actionType) && !ResultCodeConstant.ACTION_TYPE_RECHARGE.equals(actionType)) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                }

                // Closing before the activity starts matters. If it were closed afterwards, a fast
                // broadcast could open it first, and the close would then leave block() waiting
                // with no further signal.
                if (mOrderNoLock != null) {
                    mOrderNoLock.close();
                }

                // ISSUE launches the activity with payType 3 and RECHARGE with 2, each forwarding
                // the caller's amount.
                if (actionType != null) {
                    //开卡
                    if (actionType.equals(ResultCodeConstant.ACTION_TYPE_ISSUE)) {
                        startTransparentActivity(instanceId, 3, amount, actionType);//初始金额
                    }
                    //充值
                    else if (actionType.equals(ResultCodeConstant.ACTION_TYPE_RECHARGE)) {
                        startTransparentActivity(instanceId, 2, amount, actionType);//充值金额
                    }
                }

                // block() has no timeout, so this binder thread waits until PaymentReceiver gets
                // one of the registered actions. It then returns whatever that broadcast stored.
                if (mOrderNoLock != null) {
                    mOrderNoLock.block();
                }
                LogUtils.INSTANCE.e(TAG, "getOrderNo result: " + mOrderNoResult);
                return mOrderNoResult;
            }
        }


        /**
         * 开卡
         */
        @Override
        public String issueCard(Map map) throws RemoteException {
            LogUtils.INSTANCE.e(TAG, "issueCard: " + map);
            // The rate check runs before checkPermission and records the time as soon as it
            // passes. A call that later fails validation therefore still starts a new one-second
            // window.
            if (Math.abs(System.currentTimeMillis() - mOperateCardLastTime) < mIntervalTime) {
                LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo request time < 1s");
                return new ResultStringJson().toStringJson(ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT);
            } else {
                mOperateCardLastTime = System.currentTimeMillis();
            }

            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {
                // Keys are renamed for the presenter: issuerID becomes instance_id and, once
                // validated, orderNo becomes snb_order_no.
                map.put("instance_id", map.remove("issuerID"));

                String snbOrderNo = (String) map.get("orderNo");
                if (snbOrderNo == null || snbOrderNo.equals("")) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                } else {
                    map.put("snb_order_no", map.remove("orderNo"));
                }

                String spId = (String) map.get("spID");
                if (spId == null || spId.equals("")) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                }

                // operation 1 maps to ACTION_TYPE_ISSUE_CARD and 3 to ACTION_TYPE_ISSUE; any other
                // value, or none, is rejected. operation is then removed so it does not reach the
                // presenter.
                String operationType = (String) map.get("operation");
                if (operationType != null && operationType.equals("1")) {
                    map.put("action_type", ResultCodeConstant.ACTION_TYPE_ISSUE_CARD);
                } else if (operationType != null && operationType.equals("3")) {
                    map.put("action_type", ResultCodeConstant.ACTION_TYPE_ISSUE);
                } else {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                }
                map.remove("operation");

                // The lock is held for the whole script run. Any exception becomes a FAILED JSON
                // carrying its message, and finally always releases the lock.
                lock.lock();  //加锁
                try {
                    LogUtils.INSTANCE.e(TAG, "调用 issueCard startDoScript 成功");
                    String result = mPresenter.startDoScript(spId, (HashMap) map);
                    LogUtils.INSTANCE.e(TAG, "issueCard result: " + result);
                    return result;
                } catch (Exception e) {
                    LogUtils.INSTANCE.e(TAG, "issueCard startDoScript exception: " + e.getMessage());
                    return new ResultStringJson().toStringJson(ResultCodeConstant.FAILED, e.getLocalizedMessage());
                } finally {
                    LogUtils.INSTANCE.e(TAG, "issueCard startDoScript 释放锁");
                    lock.unlock();
                }
            }
        }


        /**
         * 充值
         */
        @Override
        public String recharge(Map map) throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "recharge: " + map);
            // Follows the same flow as issueCard, except that only operation 2 is accepted, mapped
            // to ACTION_TYPE_RECHARGE, and operation stays in the map.
            if (Math.abs(System.currentTimeMillis() - mOperateCardLastTime) < mIntervalTime) {
                LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo request time < 1s");
                return new ResultStringJson().toStringJson(ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT);
            } else {
                mOperateCardLastTime = System.currentTimeMillis();
            }

            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {
                map.put("instance_id", map.remove("issuerID"));

                String snbOrderNo = (String) map.get("orderNo");
                if (snbOrderNo == null || snbOrderNo.equals("")) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                } else {
                    map.put("snb_order_no", map.remove("orderNo"));
                }

                String spId = (String) map.get("spID");
                if (spId == null || spId.equals("")) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                }

                String operationType = (String) map.get("operation");
                if (operationType != null && operationType.equals("2")) {
                    map.put("action_type", ResultCodeConstant.ACTION_TYPE_RECHARGE);

                    lock.lock();  //加锁
                    try {
                        LogUtils.INSTANCE.e(TAG, "调用 recharge startDoScript 成功");
                        String result = mPresenter.startDoScript(spId, (HashMap) map);
                        LogUtils.INSTANCE.e(TAG, "recharge result: " + result);
                        return result;
                    } catch (Exception e) {
                        LogUtils.INSTANCE.e(TAG, "recharge startDoScript exception: " + e.getMessage());
                        return new ResultStringJson().toStringJson(ResultCodeConstant.FAILED, e.getLocalizedMessage());
                    } finally {
                        LogUtils.INSTANCE.e(TAG, "recharge startDoScript 释放锁");
                        lock.unlock();
                    }
                } else {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                }
            }
        }


        /**
         * 删卡
         */

        @Override
        public String deleteCard(Map map) throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "deleteCard: " + map);
            if (Math.abs(System.currentTimeMillis() - mOperateCardLastTime) < mIntervalTime) {
                LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo request time < 1s");
                return new ResultStringJson().toStringJson(ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT);
            } else {
                mOperateCardLastTime = System.currentTimeMillis();
            }

            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {
                // The action type is chosen from issuerID before that key is renamed. Issuers
                // listed in SAFE_DELETE_APP_CITYS get ACTION_TYPE_SAFE_DELETE, and all others get
                // ACTION_TYPE_DELETE, matching the two cases showSuccess handles.
                String issuerId = (String) map.get("issuerID");
                if (ArrayUtils.contains(ResultCodeConstant.SAFE_DELETE_APP_CITYS, issuerId)) {
                    map.put("action_type", ResultCodeConstant.ACTION_TYPE_SAFE_DELETE);
                } else {
                    map.put("action_type", ResultCodeConstant.ACTION_TYPE_DELETE);
                }

                map.put("instance_id", map.remove("issuerID"));


                String spId = (String) map.get("spID");
                if (spId == null || spId.equals("")) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH);
                }

                //删卡不需要传入订单号
                map.put("snb_order_no", "");

                // snb_order_no was set empty just above, so the presenter gets the key without an
                // order. Any orderNo the caller sent stays under its original key.
                lock.lock();  //加锁
                try {
                    LogUtils.INSTANCE.e(TAG, "调用 deleteCard startDoScript 成功");
                    String result = mPresenter.startDoScript(spId, (HashMap) map);
                    LogUtils.INSTANCE.e(TAG, "deleteCard result: " + result);
                    return result;
                } catch (Exception e) {
                    LogUtils.INSTANCE.e(TAG, "deleteCard startDoScript exception: " + e.getMessage());
                    return new ResultStringJson().toStringJson(ResultCodeConstant.FAILED, e.getLocalizedMessage());
                } finally {
                    LogUtils.INSTANCE.e(TAG, "deleteCard startDoScript 释放锁");
                    lock.unlock();
                }


            }
        }

        /**
         * 获取指定实例与订单状态
         */
        @Override
        public String getOrderStatus(Map map) throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "getOrderStatus: " + map);
            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {
                // Only issuerID is renamed; every other key passes through unchanged.
                map.put("instance_id", map.remove("issuerID"));
                return mPresenter.getOrderStatus((HashMap) map);
            }
        }

        /**
         * 获取订单详情
         */
        @Override
        public String getOrderDetail(Map map) throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "getOrderDetail: " + map);
            String checkResult = checkPermission(map);
            if (!checkResult.equals(ResultCodeConstant.SUCCESS_RESULT)) {
                return checkResult;
            } else {
                map.put("instance_id", map.remove("issuerID"));
                // If the caller sent no orderNo, snb_order_no is stored with a null value and the
                // presenter receives that.
                map.put("snb_order_no", map.remove("orderNo"));
                return mPresenter.getOrderDetail((HashMap) map);
            }
        }


        @Override
        public String queryTrafficCardInfo(String instanceID, int dataType) throws RemoteException {

            LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo: issuerID = " + instanceID + ", dataType = " + dataType);
            // Takes the instance ID directly rather than a map, so checkPermission's checks are
            // repeated inline here. It shares the rate limit and the lock with the card
            // operations.
            if (Math.abs(System.currentTimeMillis() - mOperateCardLastTime) < mIntervalTime) {
                LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo request time < 1s");
                return new ResultStringJson().toStringJson(ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT);
            } else {
                mOperateCardLastTime = System.currentTimeMillis();
            }

            if (mPresenter.checkWalletEnvAndRequestData() != ResultCodeConstant.SUCCESS) {
                return new ResultStringJson().toStringJson(mPresenter.checkWalletEnvAndRequestData());
            } else {

                if (instanceID == null) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.PARAMS_NOT_EMPTY);
                } else if (!ArrayUtils.contains(ResultCodeConstant.AIDL_INSTANCEID_LIMIT, instanceID)) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.NOT_IN_WHITE_LIST);
                } else if (Constants.INSTANCE.getCplc().length() != 84) {
                    return new ResultStringJson().toStringJson(ResultCodeConstant.GET_CPLC_FAILED);
                } else {
                    lock.lock();  //加锁
                    try {
                        LogUtils.INSTANCE.e(TAG, "调用 queryTrafficCardInfo getCardDetail 成功");
                        // dataType is passed to getCardDetail unchanged. The card read runs under
                        // the same lock as startDoScript, so it never overlaps an issue, recharge
                        // or delete script.
                        String result = mPresenter.getCardDetail(instanceID, dataType);
                        LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo result: " + result);
                        return result;
                    } catch (Exception e) {
                        LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo getCardDetail exception: " + e.getMessage());
                        return new ResultStringJson().toStringJson(ResultCodeConstant.FAILED, e.getLocalizedMessage());
                    } finally {
                        LogUtils.INSTANCE.e(TAG, "queryTrafficCardInfo getCardDetail 释放锁");
                        lock.unlock();
                    }
                }
            }

        }

    }
}
