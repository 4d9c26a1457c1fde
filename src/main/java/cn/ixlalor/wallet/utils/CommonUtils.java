package cn.ixlalor.wallet.utils;

import android.content.Context;
import android.widget.Toast;

import cn.ixlalor.wallet.base.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

public class CommonUtils {

    public static final String SERVER_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmgD4AoTKiMo5ogw4WtWAaTCbPZY2ZattH+CRRXIXJfh8VyRzR8S8a7VKL7f84mw/KLeW1bm7ZvDUc/kdVBg2dBoXiM6c6ThsqozKlNPcoTmWm/Oc0wEJBx0+H3Yj4kL+IUHzH4o6zUmi0V4HtTvJLII/NghC1kAD8W1IfeslYqbGSZw3ccDHQnsPygk7czst9GY0qRdqdI0fhbWbk2wzjCpFameFQFecFY91qPmx7UU82VA+XV1puw/8i5kiHQ5uWp24hXZ7CYw2fh6PeouiweKFk/jU5xJ2kADzm5KxSN/avlJs3L/mZLKoedggchLa+9H4/U7xE9COHk/1LDVnTQIDAQAB";
    //客户RSA private_key

    public static final String STR_PRIVATE_KEY = "STR_PRIVATE_KEY_PLACEHOLDER";

    //signType RSA
    public static final String DEFAULT_SIGN_TYPE = "SHA256WithRSA";

    public static final String DEFAULT_SSD_TYPE = "AM";

    public static final String ISSUER_ID_XIAN = "oneplus_xian";

    public static final String PERSON_MODE = "includeActivate";

    //服务器返回0成功
    public static final String SP_CODE_SUCCESS = "0";


    private static Gson sGson;

    public static final String CMD_PERSONALIZED = "personalized";
    public static final String CMD_LOAD_INSTALL = "download.install.app";
    //删卡清空命令
    public static final String CMD_DELETE_CARD = "delete.app";
    public static final String CMD_RECHARGE = "recharge";
    //退款退公交退货业务
    public static final String CMD_REFUND = "refund";
    public static final String CMD_GET_APDU = "get.apdu";
    public static final String PAYTYPE = "wechat";

    public static final String SE_CHIP_CODE_NXP = "01";
    public static final String SE_CHIP_CODE_HISEE = "02";

    public static final String SYSTEMTYPE = "Android";
    public static final String DEFAULT_SPID = "00000000000000000000";
    public static final String DEFAULT_CALLER = "OnePlusWallet";

    public static final String OPPO_AMSD_AID = "A0000001514F4E45504C5553";

    public static final String APDU_SELECT_DF_HEAD = "00A404";

    public static final String TESTMODEL = "GM1900";

    /**
     * according to the CPLC prefix, judge the SE chip type
     *
     * @param cplc
     * @return chip code, or null if cplc is null
     */
    public static String getSETypeByCPLC(String cplc) {
        // Stays null only for a null CPLC. Any other value not starting with "4790", including an
        // empty string, maps to the HiSEE code.
        String chipVersion = null;
        if (cplc != null) {
            if (cplc.startsWith("4790")) {//nxp
                chipVersion = SE_CHIP_CODE_NXP;//nxp
            } else {
                chipVersion = SE_CHIP_CODE_HISEE;//hisee
            }
        }
        return chipVersion;
    }


    /**
     * 获取签名后的字串
     * 1.将键值对排序 字典排序
     * 2.将参数拼接成字串
     * 3.进行签名，过程中获取sign
     *
     * @param stringKeyValuePair
     * @return
     */

    public static String getSignedString(String privateKey, Object stringKeyValuePair) {
        // The object's fields are sorted and joined as "k=v&k=v" by SortUtil, then signed with
        // SHA256WithRSA. The other side must build the same string. Returns null when RSAUtil.sign
        // fails.
        return RSAUtil.sign(getSortedKeyValuePair(stringKeyValuePair), privateKey, DEFAULT_SIGN_TYPE);
    }

    public static boolean checkSign(String signString, String originString, String serverPublicKey) {
        // signString is verified as the signed data, and originString is decoded as the Base64
        // signature. Any failure yields false.
        return RSAUtil.doCheck(signString, originString, serverPublicKey, DEFAULT_SIGN_TYPE);
    }


    public static String getSortedKeyValuePair(Object stringKeyValuePair) {
        // Converting through Gson turns any bean or map into a JsonObject, so only fields Gson
        // serialises are signed. Gson leaves out null fields by default. An object that serialises
        // to something other than a JSON object throws here.
        String json = new Gson().toJson(stringKeyValuePair);
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        return SortUtil.getSortString(jsonObject);

    }


    /**
     * Serializes obj to JSON; nothing is output.
     *
     * @param from caller tag
     * @param obj
     */
    public static void logJson(String from, Object obj) {
        // Lazily creates one Gson instance, reused by later calls.
        if (sGson == null) {
            sGson = new Gson();
        }
        String json = sGson.toJson(obj);
        if (from != null) {
            from += ": ";
        }

    }


    /**
     * 判断服务器返回值ReturnCode 正确性， 等于"0"
     *
     * @param response
     * @return
     */

    public static boolean isSPResponseSuccess(BaseResponse response) {
        // Success only when the return code is exactly "0". A null response counts as failure.
        return isResponseSuccess(SP_CODE_SUCCESS, response);
    }

    private static boolean isResponseSuccess(String respCode, BaseResponse response) {
        return (response != null) && respCode.equals(response.getReturnCode());
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId));
    }


    public static void showToast(Context context, String txt) {
        Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves defaultAid to the front by changing the given list itself, and returns that same list.
     * A null list, or one without defaultAid, comes back unchanged. Only the first occurrence is
     * moved.
     */
    public static List<String> sortByDefaultAid(List<String> list, String defaultAid) {

        if (list != null && list.contains(defaultAid)) {
            list.remove(defaultAid);
            list.add(0, defaultAid);

            LogUtils.INSTANCE.d("installed cards: " + Arrays.toString(list.toArray()) + "\ndefault card aid: " + defaultAid);
        }

        return list;
    }

    /**
     * Returns -1 for a null aid, TYPE_MIFARE_CARD for the MF_CARD_FILTER prefix, and TYPE_BUS_CARD
     * otherwise.
     */
    public static int isBusOrMifare(String selectAid) {
        int type = -1;
        if (selectAid != null) {
            if (selectAid.startsWith(CommonConstants.MF_CARD_FILTER)) {
                type = CommonConstants.TYPE_MIFARE_CARD;
            } else {
                type = CommonConstants.TYPE_BUS_CARD;
            }
        }
        return type;
    }


}
