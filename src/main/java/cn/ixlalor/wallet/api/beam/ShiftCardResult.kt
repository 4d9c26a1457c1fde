/*
 * Gson response envelope: a response code and message around the shift-card list in resp_data.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class ShiftCardResult (@SerializedName("resp_code") val resp_code: String,
                            @SerializedName("resp_data") val resp_data: ShiftCard,
                            @SerializedName("resp_msg") val resp_msg: String)
