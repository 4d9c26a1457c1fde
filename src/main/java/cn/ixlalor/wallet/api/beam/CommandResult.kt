/*
 * Reports the outcome of one Command: it echoes the checker, command and index, and adds a result
 * string.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CommandResult(
    @SerializedName("checker")
    val checker: String?,
    @SerializedName("command")
    val command: String,
    @SerializedName("index")
    val index: Int,
    @SerializedName("result")
    val result: String
)
