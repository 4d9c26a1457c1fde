/*
 * Constants for the AIDL side: int result codes with matching Chinese messages, action-type
 * strings that SmartCardOpenPresenter compares against request map values, broadcast action names,
 * and two instance-id lists built from SeConstants. Nothing here is computed at runtime.
 */
package cn.ixlalor.wallet.aidl;

import cn.ixlalor.wallet.omapi.SeConstants;

/**
 * Result codes and messages of the AIDL services, the action types sent with their scripts and the
 * broadcasts between the service and its screens.
 */
public class ResultCodeConstant {

    /**
     * SUCCESS is 0 and FAILED is 1. The presenter also returns -1 on errors and passes server resp
     * codes through as ints, so callers can receive codes that are not listed here.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    /**
     * The specific errors run from 100 to 111 without gaps, so the next free value is 112.
     */
    public static final int NETWORK_NOT_OPEN = 100;
    public static final int NFC_NOT_OPEN = 101;
    public static final int DEFAULT_PAYMENT_NOT_SETTING = 102;
    public static final int GET_CPLC_FAILED = 103;
    public static final int NOT_IN_WHITE_LIST = 104;
    public static final int PARAMS_NOT_EMPTY = 105;
    public static final int PARAMS_TYPE_NOT_MATCH = 106;
    public static final int BUS_CARD_NOT_ISSUE = 107;
    public static final int REQUEST_INTERVAL_TIME_SHORT = 108;
    public static final int ALIPAY_PAY_FAILED = 109;
    public static final int ALIPAY_PAY_ORDER_FAILED = 110;
    public static final int OPERATION_CANCEL = 111;

    /**
     * Each message shares its code's name with a _MSG suffix. Nothing in this class links the two,
     * so a new code needs its message added by hand.
     */
    public static final String SUCCESS_MSG = "成功";
    public static final String FAILED_MSG = "失败";
    public static final String NETWORK_NOT_OPEN_MSG = "网络未连接";
    public static final String NFC_NOT_OPEN_MSG = "NFC未开启";
    public static final String DEFAULT_PAYMENT_NOT_SETTING_MSG = "钱包未设置为默认支付应用";
    public static final String GET_CPLC_FAILED_MSG = "获取CPLC失败";
    public static final String NOT_IN_WHITE_LIST_MSG = "不在白名单内";
    public static final String PARAMS_NOT_EMPTY_MSG = "参数不能为空";
    public static final String PARAMS_TYPE_NOT_MATCH_MSG = "参数类型不匹配";
    public static final String BUS_CARD_NOT_ISSUE_MSG = "交通卡未开通";
    public static final String REQUEST_INTERVAL_TIME_SHORT_MSG = "请求间隔时间过短";
    public static final String ALIPAY_PAY_FAILED_MSG = "支付宝支付失败";
    //后面拼接 resp_code
    public static final String ALIPAY_PAY_ORDER_FAILED_MSG = "支付宝下单失败: ";
    public static final String OPERATION_CANCEL_MSG = "操作已取消";

    //checkPermission 通过; not a JSON string, so it never equals a result
    public static final String SUCCESS_RESULT = "success_result";

    //action_type
    public static final String ACTION_TYPE_ISSUE = "issueTopup";
    /**
     * startDoScript treats both issueTopup and issue as issuing a card, and activateCard reports
     * either one to the view as issueTopup.
     */
    public static final String ACTION_TYPE_ISSUE_CARD = "issue";
    public static final String ACTION_TYPE_RECHARGE = "topup";
    /**
     * startDoScript matches neither delete value by name. Any action other than issue, issueTopup
     * or topup goes down its delete branch.
     */
    public static final String ACTION_TYPE_DELETE = "deleteapp";
    public static final String ACTION_TYPE_SAFE_DELETE = "safedeleteapp";

    /**
     * Broadcast action strings. Senders and receivers only connect when they use exactly these
     * values.
     */
    public static final String RECEIVER_ACTION_ALIPAY_PAYMENT = "cn.ixlalor.wallet.action.ALIPAY_PAYMENT";
    public static final String RECEIVER_ACTION_ALIPAY_PAYMENT_FAILED = "cn.ixlalor.wallet.action.ALIPAY_PAYMENT_FAILED";
    public static final String RECEIVER_ACTION_WECHAT_PAYMENT = "cn.ixlalor.wallet.action.WECHAT_PAYMENT";
    //extra orderType: updateDetail / deleteSuccess
    public static final String RECEIVER_UPDATE_SWIPECARD = "cn.ixlalor.wallet.action.UPDATE_SWIPECARD";

    //AIDL 调用方可以使用的卡 (issuerID = instance id)
    public static final String[] AIDL_INSTANCEID_LIMIT = {
            SeConstants.SZT_AID, SeConstants.SHT_MOC_AID, SeConstants.LNT_AID, SeConstants.LNT_2in1_AID,
            SeConstants.BJ_AID, SeConstants.BJ_MOT_AID, SeConstants.WH_AID, SeConstants.SUZHOU_MOT_AID,
            SeConstants.HEFEI_AID, SeConstants.QDT_AID, SeConstants.NB_AID, SeConstants.XM_AID,
            SeConstants.XM_MOT_AID, SeConstants.ZZ_AID, SeConstants.TZ_2in1_MOC_AID, SeConstants.DL_AID,
            SeConstants.HRB_AID};

    //删卡时走安全删卡的卡
    public static final String[] SAFE_DELETE_APP_CITYS = {SeConstants.BJ_AID, SeConstants.BJ_MOT_AID};
}
