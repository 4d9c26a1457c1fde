/*
 * Gson maps a JSON response onto this class: a response code and message, the next step, a session
 * string and a list of Command entries.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class TSMCommandList(
    @SerializedName("resp_code") val resp_code: String,
    @SerializedName("resp_msg") val resp_msg: String,
    @SerializedName("next_step") val next_step: String,
    @SerializedName("session") val session: String,
    @SerializedName("commands") val commands: List<Command>)
