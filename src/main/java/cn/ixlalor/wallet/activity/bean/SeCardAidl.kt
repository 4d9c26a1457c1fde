package cn.ixlalor.wallet.activity.bean

import cn.ixlalor.wallet.api.beam.BaseBody
import com.google.gson.annotations.SerializedName

/**
 * Get card data from client
 * */
data class SeCardAidl(
    @SerializedName("cardNo") val cardNo: String,
    @SerializedName("logicCardNo") val logicCardNo: String,
    @SerializedName("balance") val balance: String,
    @SerializedName("validateDate") val validateDate: String = "",
    @SerializedName("isDefault") var isDefault: Boolean = false,
    @SerializedName("transRecords") var transRecords: List<TransRecordsAidl> = emptyList()
) : BaseBody()
