package cn.ixlalor.wallet.activity.bean

import com.google.gson.annotations.SerializedName

/**
 * 雪球微信支付参数, parsed from the gateway's signed_data
 * */
data class WechatOrderXQ(
    @SerializedName("appid")
    val appid: String = "",
    @SerializedName("noncestr")
    val noncestr: String = "",
    @SerializedName("partnerid")
    val partnerid: String = "",
    @SerializedName("prepayid")
    val prepayid: String = "",
    @SerializedName("sign")
    val sign: String = "",
    @SerializedName("timestamp")
    val timestamp: String = ""
)
