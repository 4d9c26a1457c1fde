/*
 * One entry of a CommandList, carrying a command string, its checker and its position index.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class Command(
    @SerializedName("checker")
    val checker: String,
    @SerializedName("command")
    val command: String,
    @SerializedName("index")
    val index: Int
)
