/*
 * Response envelope returning a single Order under resp_data, with resp_code and resp_msg
 * alongside.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class OrderResult(
    @SerializedName("resp_code") val resp_code: String,
    @SerializedName("resp_data") val resp_data: Order,
    @SerializedName("resp_msg") val resp_msg: String
)
