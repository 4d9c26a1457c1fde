package cn.ixlalor.wallet.activity.bean

import cn.ixlalor.wallet.api.beam.BaseBody
import com.google.gson.annotations.SerializedName

/**
 * Fetch card record detail from client
 * */
data class TransRecordsAidl(
    @SerializedName("transType") val transType: String,
    @SerializedName("transAmount") val transAmount: String,
    @SerializedName("transDate") val transDate: String
) : BaseBody()
