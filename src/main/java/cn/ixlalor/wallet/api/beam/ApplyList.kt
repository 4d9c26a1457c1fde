/*
 * Gson model for the data part of an ApplyResult.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Holds the commands to run plus next_action, biz_serial_no and session, which link a later step
 * to this one.
 */
data class ApplyList(
    @SerializedName("commands")
    val commands: List<Command>,
    @SerializedName("next_action")
    val next_action: String,
    @SerializedName("biz_serial_no")
    val biz_serial_no: String,
    @SerializedName("session")
    val session: String
)
