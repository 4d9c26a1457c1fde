/*
 * Response envelope with resp_code and resp_msg status strings and the card number nested in
 * resp_data.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CardNoResult(
    @SerializedName("resp_code")
    val resp_code: String,
    @SerializedName("resp_data")
    val resp_data: CardNo,
    @SerializedName("resp_msg")
    val resp_msg: String
)
