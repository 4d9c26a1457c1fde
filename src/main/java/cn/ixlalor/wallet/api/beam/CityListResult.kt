/*
 * Gson envelope for the city-list reply: a response code and message wrap the CityList payload.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CityListResult(
    @SerializedName("resp_code")
    val resp_code: String,
    @SerializedName("resp_data")
    val resp_data: CityList,
    @SerializedName("resp_msg")
    val resp_msg: String
)
