package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * @Description: beam的账单详情结果实体
 */
data class HistoryResult(
    /**
     * 响应码
     */
    @SerializedName("resp_code")
    val resp_code: String,
    /**
     * 数据实体
     */
    @SerializedName("resp_data")
    val resp_data: OrderList,
    /**
     * 响应消息
     */
    @SerializedName("resp_msg")
    val resp_msg: String
)
