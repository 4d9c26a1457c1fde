/*
 * Gson maps a response's message, its integer status and its response_time_stamp, read as a Long,
 * onto this class.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class VerifyResult(
    @SerializedName("message") val message : String,
    @SerializedName("response_time_stamp") val response_time_stamp : Long,
    @SerializedName("status") val status : Int)
