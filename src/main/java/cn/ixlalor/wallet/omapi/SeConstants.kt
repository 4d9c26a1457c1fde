package cn.ixlalor.wallet.omapi

/**
 * Card instance ids (upper-case hex AIDs), SE plumbing ids and the VFC request constants.
 * Transit ids follow one pattern: A000000632010105 + 2-byte city code + 1-byte kind + 00, where
 * kind 01 is the city card, 02 the MOT card, 03 the 2-in-1 card and 04 an id the server reports.
 */
object SeConstants {

    // 交通卡
    const val BJ_AID = "A00000063201010500100100"
    const val BJ_MOT_AID = "A00000063201010500100200"
    const val DL_AID = "A00000063201010504110200"
    const val GX_AID = "A00000063201010507710100"
    const val GXGM_AID = "A00000063201010507710200"
    const val HAINAN_AID = "A00000063201010508980200"
    const val HEFEI_AID = "A00000063201010505510100"
    const val HN_AID = "A00000063201010508980100"
    const val HRB_AID = "A00000063201010504510300"
    const val HRB_MOT_AID = "A00000063201010504510200"
    const val JLIN_AID = "A00000063201010504320100"
    const val LNT_AID = "A00000063201010500200100"
    const val LNT_MOT_AID = "A00000063201010500200200"
    const val LNT_2in1_AID = "A00000063201010500200300"
    const val NB_AID = "A00000063201010505740100"
    const val QDT_AID = "A00000063201010505320300"
    const val QDT_MOT_AID = "A00000063201010505320200"
    // SHT_AID is the id the server reports for the card kept locally as SHT_MOC_AID
    const val SHT_AID = "A00000063201010500210400"
    const val SHT_MOC_AID = "A00000063201010500210100"
    const val SJZ_AID = "A00000063201010503110100"
    const val SUZHOU_MOT_AID = "A00000063201010505120200"
    const val SZT_AID = "A00000063201010507550100"
    const val TZ_2in1_MOC_AID = "A00000063201010505760300"
    const val TZ_2in1_MOT_AID = "A00000063201010505760200"
    const val WH_AID = "A00000063201010500270100"
    const val XAHZ_AID = "A00000063201010500290100"
    const val XM_AID = "A00000063201010505920100"
    const val XM_MOT_AID = "A00000063201010505920200"
    const val ZZ_AID = "A00000063201010503710100"

    // 其他已知的非银行卡
    const val CHA_AID = "A00000063201010507310100"
    const val CQ_PSE_AID = "A00000063201010500230100"
    const val CS_AID = "A00000063201010507310200"
    const val HB_AID = "A00000063201010500270400"
    const val HF_AID = "A00000063201010505510200"
    // 1PAY.SYS.DDF01
    const val PSE_AID = "315041592E5359532E4444463031"
    const val SZ_AID = "A00000063201010505120100"
    const val TF_AID = "A00000063201010500280100"
    const val WH_SUBWAY_AID = "A00000063201010500270300"
    const val XJ_AID = "A00000063201010509910100"
    // M4M_VCM / M4M_VSM
    const val MIFARE_VCM_INSTANCE_ID = "A0000053424D344D5F56434D"
    const val MIFARE_VSM_INSTANCE_ID = "A0000053424D344D5F56534D"

    // 门禁卡, prefix CommonConstants.MF_CARD_FILTER
    const val MF_AID0 = "A0000053424D344D5F434F4D4D000000"
    const val MF_AID1 = "A0000053424D344D5F434F4D4D000001"
    const val MF_AID2 = "A0000053424D344D5F434F4D4D000002"
    const val MF_AID3 = "A0000053424D344D5F434F4D4D000003"
    const val MF_AID4 = "A0000053424D344D5F434F4D4D000004"
    const val MF_AID5 = "A0000053424D344D5F434F4D4D000005"
    const val MF_AID6 = "A0000053424D344D5F434F4D4D000006"
    const val MF_AID7 = "A0000053424D344D5F434F4D4D000007"
    const val MF_AID8 = "A0000053424D344D5F434F4D4D000008"
    const val MF_AID9 = "A0000053424D344D5F434F4D4D000009"

    // GlobalPlatform CRS: GET STATUS / SET STATUS of the card instances
    const val ACTIVE_CARD_INSTANCE = "A00000015143525300"
    // SELECT by AID in an APDU list; the AID follows the prefix and its length byte
    const val AID_FOR_APDULIST_PREFIX = "00A40400"
    const val TERMINAL_ESE = "eSE"
    const val VFC_AMSD_AID = "A0000001514F4E45504C5553"

    // 岭南通二合一 app code
    const val LNT_2in1 = "9008"
    const val LNT_2in1_GUANGZHOU = "9010"
    const val LNT_2in1_GUANGFO = "9011"
    const val LNT_2in1_CHAOZHOU = "9012"
    const val LNT_2in1_HEYUANYUE = "9013"
    const val LNT_2in1_HUIZHOU = "9014"
    const val LNT_2in1_MAOMING = "9015"
    const val LNT_2in1_RONGJIANG = "9016"
    const val LNT_2in1_SHAOZHOU = "9017"
    const val LNT_2in1_WUYI = "9018"
    const val LNT_2in1_YUNFU = "9019"
    const val LNT_2in1_ZHAOQING = "9020"

    val lnt2in1AppCodes = listOf(LNT_2in1, LNT_2in1_GUANGZHOU, LNT_2in1_GUANGFO, LNT_2in1_CHAOZHOU,
            LNT_2in1_HEYUANYUE, LNT_2in1_HUIZHOU, LNT_2in1_MAOMING, LNT_2in1_RONGJIANG,
            LNT_2in1_SHAOZHOU, LNT_2in1_WUYI, LNT_2in1_YUNFU, LNT_2in1_ZHAOQING)

    // VFC 请求
    const val CMD_CREATE_ORDER = "create.order"
    const val CMD_QUERY_AMOUNT = "query.amount"
    const val CMD_QUERY_ORDER = "query.order"
    const val QUERY_CITY = "query.city"
    const val DEFAULT_CALLER = "OnePlusWallet"
    const val DEFAULT_SPID = "00000000000000000000"
    const val DEFAULT_SIGN_TYPE = "SHA256WithRSA"
    const val DEFAULT_CURRENCY = "CNY"
    //客户RSA private_key: not shipped with the project, so RSAUtil.sign finds no key and returns null
    const val STR_VFC_KEY = ""

    // GetPriceRequest.flag
    const val GET_PRICE_ISSUE_AND_RECHARGE = "2"
    const val GET_PRICE_RECHARGE = "1"

    // OrderRequest.changeType, the VFC order types 2 (issue and recharge) and 1 (recharge);
    // one character: the stored order info "X-orderNo" is cut with substring(2)
    const val ORDER_TYPE_ISSUE_AND_RECHARGE = "2"
    const val ORDER_TYPE_RECHARGE = "1"

    const val VFC_PAYTYPE_ALIPAY = "alipay"
    const val VFC_PAYTYPE_WECHAT = "wechat"

    // Consume.type
    const val TRANSACTION_CONSUME = "consume"
    const val TRANSACTION_TOPUP = "topup"
    const val TRANSACTION_DELETECARD = "deletecard"
    const val TRANSACTION_UNKNOWN = "unknown"
}
