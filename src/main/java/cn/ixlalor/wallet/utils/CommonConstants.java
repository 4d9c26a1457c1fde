package cn.ixlalor.wallet.utils;

/**
 * Shared constants for card types, activity request codes, payment channels and NFC field
 * broadcasts.
 */
public class CommonConstants {

    public static final byte SE_CONNECT_COUNT = 3;

    public static final int TYPE_BUS_CARD = 0;

    public static final int TYPE_MIFARE_CARD = 1;

    /**
     * isBusOrMifare returns -1 for a null aid, the same number as this constant.
     */
    public static final int TYPE_Field_ON_OFF = -1;

    /**
     * These request codes and the two flags below are not final. They are shared, writable state
     * for the whole process.
     */
    public static int request_mifare_enter = 1;

    public static int request_mifare_edit_background = 2;

    public static int request_mifare_delete = 3;

    public static int IS_SWIPE_ACTIVITY_START = -1;

    public static boolean IS_ENTER_ACTIVITY_START = false;

    public static final int PAYMENT_ONEPLUSPAY_ID = 0;
    public static final int PAYMENT_ALIPAY_ID = 1;
    public static final int PAYMENT_WECHAT_ID = 2;


    public static final String PACKAGE_NAME_SHT = "com.jiuyu.sptcc.cordova";
    public static final String WECHAT_APPID_SHT = "WECHAT_APPID_SHT_PLACEHOLDER";
    public static final String WECHAT_APPID_VFC = "WECHAT_APPID_VFC_PLACEHOLDER";
    public static final String WECHAT_APPID_XQ = "WECHAT_APPID_XQ_PLACEHOLDER";

    public static final String ACTION_FIELD_ON_OFF = "field_on_off";

    public static final String ACTION_RF_FIELD_ON_DETECTED = "com.android.nfc_extras.action.RF_FIELD_ON_DETECTED";

    public static final String ACTION_RF_FIELD_OFF_DETECTED = "com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED";

    /**
     * Any aid starting with this prefix is treated as a Mifare card. CmSpUtils list filtering and
     * isBusOrMifare both depend on it.
     */
    public static final String MF_CARD_FILTER = "A0000053424D344D5F434F4D4D";

    public static final String MIFARE_CARD_INFO_PREFIX = "access";

    public static final String MIFARE_CARD_INFO_SPACE = "_";

}
