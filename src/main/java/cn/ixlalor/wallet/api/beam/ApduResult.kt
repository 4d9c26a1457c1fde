/*
 * Gson envelope returned by the script endpoints.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * resp_code and resp_msg report the outcome, and resp_data carries the CommandList.
 */
data class ApduResult(
    @SerializedName("resp_code")
    val resp_code: String,
    @SerializedName("resp_msg")
    val resp_msg: String,
    @SerializedName("resp_data")
    val resp_data: CommandList
)
