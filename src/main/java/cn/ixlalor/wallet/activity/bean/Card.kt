package cn.ixlalor.wallet.activity.bean

import com.google.gson.annotations.SerializedName

/**
 * 请求云端和设备上卡是否安装成功用到的卡片类
 * 也用于存储本地卡片列表
 * */
data class Card(
    /**
     * 卡片id
     */
    @SerializedName("instanceId")
    val instanceId: String,
    /**
     * 安装状态
     */
    @SerializedName("installStatus")
    var installStatus: String = "-1",
    /**
     * 是否为手机设置的默认卡
     * */
    @SerializedName("isDefault")
    var isDefault: Boolean = false
)
