/*
 * Response envelope for an order-number request, with a status code, a message and an OrderData
 * payload under resp_data.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class OrderNoResult(
    @SerializedName("resp_code") val resp_code: String,
    @SerializedName("resp_msg") val resp_msg: String,
    @SerializedName("resp_data") val resp_data: OrderData,
)
