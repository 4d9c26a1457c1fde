/*
 * Maps secure-element card instance IDs to the wallet's card images, names, app codes, status text
 * and colours, and holds the lists of IDs the app treats as supported. Most functions are plain
 * `when` lookups over SeConstants IDs. A few read ConfigTool for the stored two-in-one app code or
 * a cached card status, so their results depend on that stored state. Lookups treat unknown input
 * in different ways: some fall back to a default resource or an empty string, and others throw
 * IllegalArgumentException. Cover numbers and cover drawables convert both ways through two
 * mirrored tables.
 */
package cn.ixlalor.wallet.activity.common

import android.content.Context
import android.graphics.drawable.Drawable
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.DeviceUtil
import cn.ixlalor.wallet.utils.LogUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * A singleton object with no state of its own beyond the three ID lists, so every function can be
 * called from anywhere without setup.
 */
object ResTool {
    /**
     * The JvmName on the getter makes Java see this property as allMifareCard(), so it does not
     * clash with the explicit getAllMifareCard() below, which compiles to the default getter name.
     * Only MF_AID0 to MF_AID4 are listed, although other functions also map MF_AID5 to MF_AID9.
     */
    @get:JvmName("allMifareCard") val allMifareCard = arrayListOf(
        SeConstants.MF_AID0, SeConstants.MF_AID1, SeConstants.MF_AID2, SeConstants.MF_AID3, SeConstants.MF_AID4)
    /**
     * Returns the same list object as the property, so changes made through either name show up in
     * both.
     */
    fun getAllMifareCard() = allMifareCard

    /**
     * A mutable ArrayList held in a val, so callers can add or remove IDs at runtime, and
     * isSupportBusCard reads whatever the list holds at that moment.
     */
    val allBusCard = arrayListOf(
        SeConstants.SZT_AID, SeConstants.LNT_AID, SeConstants.BJ_AID, SeConstants.BJ_MOT_AID, SeConstants.LNT_2in1_AID,
        SeConstants.WH_AID, SeConstants.HEFEI_AID, SeConstants.QDT_AID, SeConstants.NB_AID, SeConstants.XM_MOT_AID,
        SeConstants.XM_AID, SeConstants.ZZ_AID, SeConstants.GXGM_AID, SeConstants.XAHZ_AID, SeConstants.TZ_2in1_MOT_AID,
        SeConstants.TZ_2in1_MOC_AID, SeConstants.DL_AID, SeConstants.HRB_AID, SeConstants.SUZHOU_MOT_AID)
    /**
     * Contains every ID in allBusCard, plus SHT_MOC_AID, JLIN_AID, HAINAN_AID, SJZ_AID and the
     * five Mifare IDs in allMifareCard.
     */
    val allSupportCard = arrayListOf(
        SeConstants.SZT_AID, SeConstants.SHT_MOC_AID, SeConstants.LNT_AID, SeConstants.BJ_AID, SeConstants.BJ_MOT_AID,
        SeConstants.LNT_2in1_AID, SeConstants.WH_AID, SeConstants.HEFEI_AID, SeConstants.QDT_AID, SeConstants.NB_AID,
        SeConstants.XM_MOT_AID, SeConstants.XM_AID, SeConstants.ZZ_AID, SeConstants.JLIN_AID, SeConstants.XAHZ_AID,
        SeConstants.GXGM_AID, SeConstants.HAINAN_AID, SeConstants.SJZ_AID, SeConstants.TZ_2in1_MOT_AID, SeConstants.TZ_2in1_MOC_AID,
        SeConstants.DL_AID, SeConstants.HRB_AID, SeConstants.SUZHOU_MOT_AID, SeConstants.MF_AID0,
        SeConstants.MF_AID1, SeConstants.MF_AID2, SeConstants.MF_AID3, SeConstants.MF_AID4)

    /**
     * installStatus defaults to "2", the value that getStateNameByStatus shows as opened, so
     * callers that leave it out get the images for opened cards. The return type is nullable
     * because Context.getDrawable can return null.
     */
    fun getCardImageById(instanceId: String, context: Context, appCode: String? = null, installStatus: String = "2"): Drawable? {
        return when (instanceId) {
            SeConstants.SZT_AID -> context.getDrawable(R.mipmap.card_shenzhen)
            SeConstants.WH_AID -> context.getDrawable(R.mipmap.card_wuhan)
            SeConstants.SUZHOU_MOT_AID -> context.getDrawable(R.mipmap.card_suzhou)
            SeConstants.BJ_AID -> context.getDrawable(R.mipmap.card_beijing)
            SeConstants.BJ_MOT_AID -> context.getDrawable(R.mipmap.card_beijing_mot)
            // Both lingnan branches pick the image from installStatus. For an opened two-in-one
            // card, an explicit appCode takes priority over the code stored in ConfigTool.
            SeConstants.LNT_2in1_AID -> {
                if (installStatus == "2") {
                    // getLNTCardImageByAppCode never throws: an unknown code falls back to the
                    // generic lnt_2in1 image. By contrast, the name lookup throws on the same
                    // input.
                    context.getDrawable(getLNTCardImageByAppCode(appCode ?: ConfigTool.getLNT2in1AppCode()))
                } else {
                    context.getDrawable(R.mipmap.lnt_2in1)
                }
            }
            SeConstants.LNT_MOT_AID -> context.getDrawable(R.mipmap.lnt_2in1)
            SeConstants.LNT_AID -> {
                // For an opened LNT_AID card this branch shows a different image from other
                // statuses. getCardNameById makes the same split, but it reads the status from the
                // ConfigTool cache instead of a parameter.
                if (installStatus == "2") {
                    context.getDrawable(R.mipmap.card_lingnantong_gz)
                } else {
                    context.getDrawable(R.mipmap.card_lingnantong)
                }
            }
            SeConstants.HEFEI_AID -> context.getDrawable(R.mipmap.card_heifei)
            SeConstants.QDT_AID -> context.getDrawable(R.mipmap.card_qindao)
            SeConstants.NB_AID -> context.getDrawable(R.mipmap.card_ningbo)
            // The two XM IDs share one image, and so do GX_AID and GXGM_AID, and HN_AID and
            // HAINAN_AID.
            SeConstants.XM_MOT_AID -> context.getDrawable(R.mipmap.card_xiamen)
            SeConstants.XM_AID -> context.getDrawable(R.mipmap.card_xiamen)
            SeConstants.ZZ_AID -> context.getDrawable(R.mipmap.card_zhenzhou)
            SeConstants.HRB_AID -> context.getDrawable(R.mipmap.card_haerbing)
            SeConstants.GX_AID -> context.getDrawable(R.mipmap.card_guangxi)
            SeConstants.HN_AID -> context.getDrawable(R.mipmap.card_hainan)
            SeConstants.SHT_MOC_AID -> context.getDrawable(R.mipmap.card_shanghaitong)
            SeConstants.TZ_2in1_MOC_AID -> context.getDrawable(R.mipmap.card_taizhou)
            SeConstants.DL_AID -> context.getDrawable(R.mipmap.card_dalian)
            SeConstants.XAHZ_AID -> context.getDrawable(R.mipmap.card_xian)
            SeConstants.GXGM_AID -> context.getDrawable(R.mipmap.card_guangxi)
            SeConstants.JLIN_AID -> context.getDrawable(R.mipmap.card_jilin)
            SeConstants.HAINAN_AID -> context.getDrawable(R.mipmap.card_hainan)
            SeConstants.SJZ_AID -> context.getDrawable(R.mipmap.card_shijiazhuang)
            else -> {
                LogUtils.e("error instanceId: $instanceId")
                context.getDrawable(R.mipmap.img_card_gray)
            }
        }
    }
    /**
     * Builds a new WeChat API object from the application context on every call and registers the
     * appid before asking whether the WeChat app is present. Repeated calls therefore register
     * again each time.
     */
    fun isWxAppInstalled(appid: String): Boolean {
        val wx = WXAPIFactory.createWXAPI(WalletApplication.context, null)
        // 将该app注册到微信
        wx.registerApp(appid)
        return wx.isWXAppInstalled()
    }
    /**
     * Returns a drawable resource ID. It is kept private and is reached only through
     * getCardImageById's two-in-one branch.
     */
    private fun getLNTCardImageByAppCode(appCode: String): Int {
        return when (appCode) {
            SeConstants.LNT_2in1 -> R.mipmap.lnt_2in1
            SeConstants.LNT_2in1_CHAOZHOU -> R.mipmap.lnt_2in1_chaozhou
            SeConstants.LNT_2in1_GUANGFO -> R.mipmap.lnt_2in1_foshan
            SeConstants.LNT_2in1_GUANGZHOU -> R.mipmap.lnt_2in1_guangzhou
            SeConstants.LNT_2in1_HEYUANYUE -> R.mipmap.lnt_2in1_heyuan
            SeConstants.LNT_2in1_HUIZHOU -> R.mipmap.lnt_2in1_huizhou
            SeConstants.LNT_2in1_WUYI -> R.mipmap.lnt_2in1_jiangmen
            SeConstants.LNT_2in1_RONGJIANG -> R.mipmap.lnt_2in1_jieyang
            SeConstants.LNT_2in1_MAOMING -> R.mipmap.lnt_2in1_maoming
            SeConstants.LNT_2in1_SHAOZHOU -> R.mipmap.lnt_2in1_shaoguan
            SeConstants.LNT_2in1_YUNFU -> R.mipmap.lnt_2in1_yunfu
            SeConstants.LNT_2in1_ZHAOQING -> R.mipmap.lnt_2in1_zhaoqing
            else -> R.mipmap.lnt_2in1
        }
    }

    /**
     * Unlike the image lookup, an app code outside the twelve listed throws
     * IllegalArgumentException. A two-in-one card with an unexpected stored code will therefore
     * make getCardNameById throw.
     */
    private fun getLNTCardNameByAppCode(appCode: String): Int {
        return when (appCode) {
            SeConstants.LNT_2in1 -> R.string.card_name_lnt2in1
            SeConstants.LNT_2in1_CHAOZHOU -> R.string.card_name_lnt2in1_chaozhou
            SeConstants.LNT_2in1_GUANGFO -> R.string.card_name_lnt2in1_guangfo
            SeConstants.LNT_2in1_GUANGZHOU -> R.string.card_name_lnt2in1_guangzhou
            SeConstants.LNT_2in1_HEYUANYUE -> R.string.card_name_lnt2in1_heyuanyue
            SeConstants.LNT_2in1_HUIZHOU -> R.string.card_name_lnt2in1_huizhou
            SeConstants.LNT_2in1_WUYI -> R.string.card_name_lnt2in1_wuyi
            SeConstants.LNT_2in1_RONGJIANG -> R.string.card_name_lnt2in1_rongjiang
            SeConstants.LNT_2in1_MAOMING -> R.string.card_name_lnt2in1_maoming
            SeConstants.LNT_2in1_SHAOZHOU -> R.string.card_name_lnt2in1_shaozhou
            SeConstants.LNT_2in1_YUNFU -> R.string.card_name_lnt2in1_yunfu
            SeConstants.LNT_2in1_ZHAOQING -> R.string.card_name_lnt2in1_zhaoqing
            else -> throw IllegalArgumentException("error instanceId")
        }
    }

    /**
     * appCode matters only for LNT_2in1_AID, and isDefault only appends a suffix. Unknown IDs,
     * including Mifare IDs, give an empty name, so with isDefault true the result is the suffix
     * alone.
     */
    fun getCardNameById(instanceId: String, context: Context, appCode: String? = null, isDefault: Boolean = false): String {
        val cardNameRes = when (instanceId) {
            SeConstants.SHT_MOC_AID -> context.getString(R.string.card_name_shanghai)
            SeConstants.SZT_AID -> context.getString(R.string.card_name_shenzhen)
            SeConstants.WH_AID -> context.getString(R.string.card_name_wh)
            SeConstants.SUZHOU_MOT_AID -> context.getString(R.string.card_name_suzhou)
            SeConstants.BJ_AID -> context.getString(R.string.card_name_beijing)
            SeConstants.LNT_AID -> {
                // This reads the cached status from ConfigTool, not from a parameter, so the name
                // can differ from the image if the caller passed getCardImageById another
                // installStatus.
                if (ConfigTool.getCacheCardStatus(SeConstants.LNT_AID) == "2") {
                    context.getString(R.string.card_name_linnan_gz)
                } else {
                    context.getString(R.string.card_name_linnan)
                }
            }
            // When appCode is null, the code stored in ConfigTool is used. Either value must be
            // one of the codes getLNTCardNameByAppCode knows, or the call throws.
            SeConstants.LNT_2in1_AID -> context.getString(getLNTCardNameByAppCode(appCode ?: ConfigTool.getLNT2in1AppCode()))
            SeConstants.BJ_MOT_AID -> context.getString(R.string.card_name_beijing_mot)
            SeConstants.HEFEI_AID -> context.getString(R.string.card_name_heifei)
            SeConstants.QDT_AID -> context.getString(R.string.card_name_qdt)
            SeConstants.NB_AID -> context.getString(R.string.card_name_nb)
            SeConstants.XM_MOT_AID -> context.getString(R.string.card_name_xm)
            SeConstants.XM_AID -> context.getString(R.string.card_name_xm)
            SeConstants.ZZ_AID -> context.getString(R.string.card_name_zz)
            SeConstants.HRB_AID -> context.getString(R.string.card_name_hrb)
            SeConstants.GX_AID -> context.getString(R.string.card_name_gx)
            SeConstants.HN_AID -> context.getString(R.string.card_name_hn)
            SeConstants.SJZ_AID -> context.getString(R.string.card_name_sjz)
            SeConstants.TZ_2in1_MOC_AID -> context.getString(R.string.card_name_tz)
            SeConstants.DL_AID -> context.getString(R.string.card_name_dl)
            SeConstants.XAHZ_AID -> context.getString(R.string.card_name_xian)
            SeConstants.GXGM_AID -> context.getString(R.string.card_name_gx)
            SeConstants.JLIN_AID -> context.getString(R.string.card_name_jl)
            SeConstants.HAINAN_AID -> context.getString(R.string.card_name_hn)
            else -> ""
        }
        // The `if` expression binds as the right operand of `+`. For example, a Beijing card with
        // isDefault true becomes the Beijing name followed by the is_default_card text.
        return cardNameRes + if (isDefault) {
            context.getString(R.string.is_default_card)
        } else {
            ""
        }
    }

    /**
     * "0" and "1" both read as opening in progress, "2" as opened and "4" as unavailable. Anything
     * else, including "3" and an empty string, shows the card-exception text.
     */
    fun getStateNameByStatus(installStatus: String, context: Context): String {
        return when (installStatus) {
            "0", "1" -> context.getString(R.string.opening_right_now)
            "2" -> context.getString(R.string.already_opened)
            "4" -> context.getString(R.string.unavailable)
            else -> context.getString(R.string.card_exception)
        }
    }

    /**
     * Only status "2" gets green. Every other value, opening states included, uses the secondary
     * text colour.
     */
    fun getStateColorByStatus(installStatus: String, context: Context): Int {
        return if (installStatus == "2") {
            context.getColor(R.color.green)
        } else {
            context.getColor(R.color.text_color_secondary_light1)
        }
    }

    /**
     * These are exactly the five IDs for which getIssuerid returns a non-empty issuer string, so
     * the two functions must be kept in step.
     */
    fun isVfcAid(instanceId: String): Boolean {
        return (instanceId == SeConstants.XAHZ_AID
                || instanceId == SeConstants.GXGM_AID
                || instanceId == SeConstants.JLIN_AID
                || instanceId == SeConstants.HAINAN_AID
                || instanceId == SeConstants.SJZ_AID)
    }

    /**
     * Returns the fixed issuer string for each of the five IDs accepted by isVfcAid, and an empty
     * string for every other ID.
     */
    fun getIssuerid(instanceId: String): String {
        return when (instanceId) {
            SeConstants.XAHZ_AID -> {
                "oneplus_xian"
            }
            SeConstants.GXGM_AID -> {
                "oneplus_guangxi"
            }
            SeConstants.JLIN_AID -> {
                "oneplus_jilin"
            }
            SeConstants.HAINAN_AID -> {
                "oneplus_hainan"
            }
            SeConstants.SJZ_AID -> {
                "oneplus_shijiazhuang"
            }
            else -> ""
        }
    }


    /**
     * Throws for any ID not listed, including LNT_MOT_AID and the real IDs from
     * getRealInstanceIdFor2in1Card such as HRB_MOT_AID, so pass the display ID. Paired IDs share
     * one code: the two TZ IDs, GX/GXGM and HN/HAINAN.
     */
    fun getAppCodeByInstanceId(instanceId: String): String {
        return when (instanceId) {
            SeConstants.SHT_MOC_AID -> "1210"
            SeConstants.SZT_AID -> "0755"
            SeConstants.BJ_AID -> "0010"
            SeConstants.LNT_AID -> "0020"
            SeConstants.BJ_MOT_AID -> "9005"
            // The two-in-one code is not fixed. It is read from ConfigTool, so it changes with the
            // stored selection.
            SeConstants.LNT_2in1_AID -> ConfigTool.getLNT2in1AppCode()
            SeConstants.WH_AID -> "0027"
            SeConstants.SUZHOU_MOT_AID -> "1512"
            SeConstants.HEFEI_AID -> "1551"
            SeConstants.QDT_AID -> "0532"
            SeConstants.NB_AID -> "0574"
            SeConstants.XM_MOT_AID -> "1592"
            SeConstants.XM_AID -> "0592"
            SeConstants.TZ_2in1_MOT_AID, SeConstants.TZ_2in1_MOC_AID -> "1576"
            SeConstants.DL_AID -> "0411"
            SeConstants.ZZ_AID -> "0371"
            SeConstants.HRB_AID -> "0451"
            SeConstants.GX_AID, SeConstants.GXGM_AID -> "9002"
            SeConstants.HN_AID, SeConstants.HAINAN_AID -> "0898"
            SeConstants.XAHZ_AID -> "0029"
            SeConstants.JLIN_AID -> "0432"
            SeConstants.SJZ_AID -> "0311"
            // Each Mifare ID n maps to "01020" followed by n. For example, MF_AID3 gives "010203",
            // matching getMFAidByAppCode in reverse. Unlike getAppCodeByMFAid, an unknown ID here
            // throws instead of returning an empty string.
            SeConstants.MF_AID0 -> "010200"
            SeConstants.MF_AID1 -> "010201"
            SeConstants.MF_AID2 -> "010202"
            SeConstants.MF_AID3 -> "010203"
            SeConstants.MF_AID4 -> "010204"
            SeConstants.MF_AID5 -> "010205"
            SeConstants.MF_AID6 -> "010206"
            SeConstants.MF_AID7 -> "010207"
            SeConstants.MF_AID8 -> "010208"
            SeConstants.MF_AID9 -> "010209"
            else -> throw IllegalArgumentException("error instanceId $instanceId")
        }
    }

    /**
     * Maps order status strings to text. "900" and "1007" share the trade_detail_1007 text, and
     * any unlisted status returns the literal "unknow" instead of a resource string.
     */
    fun getStateByOrderStatus(context: Context, status: String): CharSequence {
        return when (status) {
            "903" -> {
                context.getString(R.string.refund_error)
            }
            "1" -> {
                context.getString(R.string.trade_detail_1)
            }
            "2" -> {
                context.getString(R.string.trade_detail_2)
            }
            "3" -> {
                context.getString(R.string.trade_detail_3)
            }
            "900" -> {
                context.getString(R.string.trade_detail_1007)
            }
            "901" -> context.getString(R.string.refunding)
            "1000" -> {
                context.getString(R.string.trade_detail_1000)
            }
            "1001" -> {
                context.getString(R.string.trade_detail_1001)
            }
            "1002" -> {
                context.getString(R.string.trade_detail_1002)
            }
            "1003" -> {
                context.getString(R.string.trade_detail_1003)
            }
            "1004" -> {
                context.getString(R.string.trade_detail_1004)
            }
            "1005" -> {
                context.getString(R.string.trade_detail_1005)
            }
            "1006" -> {
                context.getString(R.string.trade_detail_1006)
            }
            "1007" -> {
                context.getString(R.string.trade_detail_1007)
            }
            "1008" -> {
                context.getString(R.string.trade_detail_1008)
            }
            "1009" -> {
                context.getString(R.string.trade_detail_1009)
            }
            "1010" -> {
                context.getString(R.string.trade_detail_1010)
            }
            "1011" -> {
                context.getString(R.string.trade_detail_1011)
            }
            "1012" -> {
                context.getString(R.string.trade_detail_1012)
            }
            "1013" -> {
                context.getString(R.string.trade_detail_1013)
            }
            "1014" -> {
                context.getString(R.string.trade_detail_1014)
            }
            "1015" -> {
                context.getString(R.string.trade_detail_1015)
            }
            "0000" -> {
                context.getString(R.string.trade_detail_0000)
            }
            else -> "unknow"
        }
    }

    /**
     * Two specific reported model strings are each replaced with another model string. Every other
     * value, null included, passes through unchanged. DeviceUtil.getMobileVersion is called up to
     * three times per call.
     */
    fun getVFCMobileVersion(): String? {
        return if (DeviceUtil.getMobileVersion() == "GM1901") {
            "GM1900"
        } else if (DeviceUtil.getMobileVersion() == "ONEPLUS A6013") {
            "ONEPLUS A6010"
        } else {
            DeviceUtil.getMobileVersion()
        }
    }

    /**
     * Checks the mutable allBusCard list, so IDs such as SHT_MOC_AID or the Mifare IDs are
     * rejected here even though isSupportCard accepts them.
     */
    fun isSupportBusCard(instanceId: String): Boolean {
        return ResTool.allBusCard.contains(instanceId)
    }

    fun isSupportCard(instanceId: String): Boolean {
        // SHT_AID is not in allSupportCard itself, so it is first replaced with SHT_MOC_AID. This
        // makes both Shanghai IDs count as supported.
        val id = if (instanceId == SeConstants.SHT_AID) SeConstants.SHT_MOC_AID else instanceId
        return ResTool.allSupportCard.contains(id)
    }

    fun isVFCAmsd(instanceId: String): Boolean {
        return instanceId == SeConstants.VFC_AMSD_AID
    }

    /**
     * Non-Beijing IDs get msg back unchanged. For Beijing IDs, the error code is rewritten only
     * when removing "01-" leaves exactly "1122".
     */
    fun getBJErrorCode(instanceId: String, msg: String): String {
        if (!ConfigTool.isBJApp(instanceId)) {
            return msg
        }
        // replace removes every "01-", not just a leading one. So "01-1122" and plain "1122" both
        // become "02-0088", while "01-2000" falls to the else branch and is returned as "01-2000".
        var errorCode = msg.replace("01-", "");
        when (errorCode) {
            "1122" -> {
                errorCode = "02-0088"
            }
            else -> {
                errorCode = msg
            }
        }
        return errorCode;
    }

    /**
     * Maps four display IDs to their partner IDs (for example QDT_AID to QDT_MOT_AID) and returns
     * every other ID unchanged, so it is safe to call on any ID.
     */
    fun getRealInstanceIdFor2in1Card(instanceId: String): String {
        return when (instanceId) {
            SeConstants.LNT_2in1_AID -> {
                SeConstants.LNT_MOT_AID
            }
            SeConstants.HRB_AID -> {
                SeConstants.HRB_MOT_AID
            }
            SeConstants.QDT_AID -> {
                SeConstants.QDT_MOT_AID
            }
            SeConstants.TZ_2in1_MOC_AID -> {
                SeConstants.TZ_2in1_MOT_AID
            }
            else -> instanceId
        }
    }

    /**
     * Only the three lingnan IDs have a type; any other ID throws IllegalArgumentException.
     */
    fun getTypeByInstanceId(instanceId: String): String {
        return when (instanceId) {
            SeConstants.LNT_2in1_AID -> {
                "20"
            }
            SeConstants.LNT_AID -> {
                "00"
            }
            SeConstants.LNT_MOT_AID -> {
                "30"
            }
            else -> throw java.lang.IllegalArgumentException("error instanceId $instanceId")
        }
    }

    /**
     * Ten literal IDs, differing only in their last character, map to codes "010200" through
     * "010209". Any other string returns an empty string instead of throwing.
     */
    fun getAppCodeByMFAid(instanceId: String): String {
        return when (instanceId) {
            "A0000053424D344D5F434F4D4D000000" -> "010200"
            "A0000053424D344D5F434F4D4D000001" -> "010201"
            "A0000053424D344D5F434F4D4D000002" -> "010202"
            "A0000053424D344D5F434F4D4D000003" -> "010203"
            "A0000053424D344D5F434F4D4D000004" -> "010204"
            "A0000053424D344D5F434F4D4D000005" -> "010205"
            "A0000053424D344D5F434F4D4D000006" -> "010206"
            "A0000053424D344D5F434F4D4D000007" -> "010207"
            "A0000053424D344D5F434F4D4D000008" -> "010208"
            "A0000053424D344D5F434F4D4D000009" -> "010209"
            else -> return ""
        }
    }

    /**
     * The reverse of the Mifare code mapping. It returns the SeConstants ID for "010200" through
     * "010209" and an empty string for any other code.
     */
    fun getMFAidByAppCode(appCode: String): String {
        return when (appCode) {
            "010200" -> SeConstants.MF_AID0
            "010201" -> SeConstants.MF_AID1
            "010202" -> SeConstants.MF_AID2
            "010203" -> SeConstants.MF_AID3
            "010204" -> SeConstants.MF_AID4
            "010205" -> SeConstants.MF_AID5
            "010206" -> SeConstants.MF_AID6
            "010207" -> SeConstants.MF_AID7
            "010208" -> SeConstants.MF_AID8
            "010209" -> SeConstants.MF_AID9
            else -> return ""
        }
    }

    /**
     * Takes the last character of appCode as a digit and adds one. For example, "010203" gives 3 +
     * 1 = 4, so the name is the unnamed-card text followed by " 4". An empty code fails in
     * substring, and a non-digit last character throws NumberFormatException.
     */
    fun getDefaultNameByAppCode(appCode: String): String {
        val num = appCode.substring(appCode.lastIndex).toInt() + 1
        return WalletApplication.context.getString(R.string.unnamed_card) + " " + num
    }

    /**
     * -1 to 21 each select a fixed cover. Any other number, including 22, gets
     * ic_access_card_default.
     */
    fun getCoverByNo(coverNo: Int): Int {
        return when (coverNo) {
            -1 -> R.mipmap.img_card_gray
            0 -> R.mipmap.img_card_blue
            1 -> R.mipmap.img_card_green
            2 -> R.mipmap.img_card_yellow
            3 -> R.mipmap.img_card_oneplus
            4 -> R.mipmap.img_card_light_blue
            5 -> R.mipmap.img_card_light_green
            6 -> R.mipmap.img_card_light_yellow
            7 -> R.mipmap.img_card_dark_yellow
            8 -> R.mipmap.img_card_red
            9 -> R.mipmap.img_card_purple
            10 -> R.mipmap.img_card_pink
            11 -> R.mipmap.img_card_black_1
            12 -> R.mipmap.img_card_black_2
            13 -> R.mipmap.ic_access_card_1
            14 -> R.mipmap.ic_access_card_2
            15 -> R.mipmap.ic_access_card_3
            16 -> R.mipmap.ic_access_card_4
            17 -> R.mipmap.ic_access_card_5
            18 -> R.mipmap.ic_access_card_6
            19 -> R.mipmap.ic_access_card_7
            20 -> R.mipmap.ic_access_card_8
            21 -> R.mipmap.ic_access_card_9
            else -> R.mipmap.ic_access_card_default
        }
    }

    /**
     * The exact mirror of getCoverByNo. Unknown resources return 22, which getCoverByNo turns into
     * the default cover, so the default also survives a round trip.
     */
    fun getNoByCover(coverRes: Int): Int {
        return when (coverRes) {
            R.mipmap.img_card_gray -> -1
            R.mipmap.img_card_blue -> 0
            R.mipmap.img_card_green -> 1
            R.mipmap.img_card_yellow -> 2
            R.mipmap.img_card_oneplus -> 3
            R.mipmap.img_card_light_blue -> 4
            R.mipmap.img_card_light_green -> 5
            R.mipmap.img_card_light_yellow -> 6
            R.mipmap.img_card_dark_yellow -> 7
            R.mipmap.img_card_red -> 8
            R.mipmap.img_card_purple -> 9
            R.mipmap.img_card_pink -> 10
            R.mipmap.img_card_black_1 -> 11
            R.mipmap.img_card_black_2 -> 12
            R.mipmap.ic_access_card_1 -> 13
            R.mipmap.ic_access_card_2 -> 14
            R.mipmap.ic_access_card_3 -> 15
            R.mipmap.ic_access_card_4 -> 16
            R.mipmap.ic_access_card_5 -> 17
            R.mipmap.ic_access_card_6 -> 18
            R.mipmap.ic_access_card_7 -> 19
            R.mipmap.ic_access_card_8 -> 20
            R.mipmap.ic_access_card_9 -> 21
            else -> 22
        }
    }

    /**
     * Only order types 2 and 3 have an action name; every other type returns an empty string.
     */
    fun getOrderAction(orderType: Int): String {
        when (orderType) {
            2 -> {
                return "topup"
            }
            3 -> {
                return "issueTopup"
            }
        }
        return ""
    }
}
