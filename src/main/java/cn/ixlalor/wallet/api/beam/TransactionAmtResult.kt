/*
 * Gson maps a response's resp_code and resp_msg to strings and its resp_data object to an
 * AmountList.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class TransactionAmtResult(
    @SerializedName("resp_code") val resp_code : String,
    @SerializedName("resp_msg") val resp_msg : String,
    @SerializedName("resp_data") val resp_data: AmountList)
