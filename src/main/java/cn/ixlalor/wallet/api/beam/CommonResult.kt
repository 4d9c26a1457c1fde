/*
 * Gson mapping for replies that carry only a response code and message.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CommonResult(
    @SerializedName("resp_code")
    val resp_code: String,
    @SerializedName("resp_msg")
    val resp_msg: String
)
