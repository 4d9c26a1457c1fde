/*
 * Describes a card on the device, read and written with Gson field names. It has a default cover
 * number, and its default flag comes from Constants.defaultCard.
 */
package cn.ixlalor.wallet.activity.bean

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.api.beam.BaseBody

import com.google.gson.annotations.SerializedName

/**
 * 设备上卡片类
 * */
data class AidlCard(
    /**
     * 卡片id
     */
    @SerializedName("instanceId")
    val instanceId: String,
    /**
     * appCode
     */
    @SerializedName("appCode")
    var appCode: String,
    /**
     * 卡名
     */
    @SerializedName("name")
    val cardName: String = "",
    /**
     * 绑卡通道
     */
    @SerializedName("coverNo")
    val coverNo: Int = Constants.defaultCoverNo,
    /**
     * 是否为手机设置的默认卡
     * */
    @SerializedName("isDefault")
    var isDefault: Boolean = false
) : BaseBody() {
    /**
     * This runs after the constructor parameters are stored, so any isDefault passed in is
     * replaced by the result of comparing with Constants.defaultCard.
     */
    init {
        isDefault = instanceId == Constants.defaultCard
    }
}
