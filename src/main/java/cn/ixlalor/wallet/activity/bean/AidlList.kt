package cn.ixlalor.wallet.activity.bean

import cn.ixlalor.wallet.api.beam.BaseBody

import com.google.gson.annotations.SerializedName

/**
 * 服务器返回卡片列表类
 * */
data class AidlList(
    /**
     * seId下的卡列表
     */
    @SerializedName("list")
    val list: List<AidlCard>
) : BaseBody()
