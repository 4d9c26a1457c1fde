/*
 * Gson envelope wrapping an ApplyList.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Same code and message fields as ApduResult, but resp_data is an ApplyList.
 */
data class ApplyResult(
    @SerializedName("resp_code")
    val resp_code: String,
    @SerializedName("resp_msg")
    val resp_msg: String,
    @SerializedName("resp_data")
    val resp_data: ApplyList
)
