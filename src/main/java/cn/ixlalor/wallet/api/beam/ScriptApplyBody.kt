/*
 * Gson request body reporting command results for a business serial number and session; every
 * field except extra_info must be supplied.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class ScriptApplyBody (
    @SerializedName("biz_serial_no")
    val biz_serial_no:String,
    @SerializedName("session")
    val session:String,
    @SerializedName("current_action")
    val current_action:String,
    @SerializedName("command_results")
    val command_results:ResultList,
    @SerializedName("extra_info")
    val extra_info: ExtraInfo? = null
):BaseBody()
