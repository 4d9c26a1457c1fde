package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date

/**
 * @Description: beam的账单详情参数实体
 */
data class HistoryBody(
    /**
     * 应用代码
     */
    @SerializedName("app_code")
    val app_code: String,
    /**
     * 开始时间
     */
    @SerializedName("start_time")
    var start_time: String = "2014-01-01 00:00:00",
    /**
     * 结束时间
     */
    @SerializedName("end_time")
    val end_time: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()),
    /**
     * 订单类别
     */
    @SerializedName("order_category")
    var order_category: String = "all",
    /**
     * 最大结果数
     */
    @SerializedName("count")
    var count: String = "10",
    /**
     * 订单类型
     */
    @SerializedName("order_type")
    var order_type: String = ""

) : BaseBody()
