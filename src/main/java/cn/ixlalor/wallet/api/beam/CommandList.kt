/*
 * Gson-decoded batch of commands, sent together with a session string and a next_step value.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CommandList(
    @SerializedName("commands")
    val commands: List<Command>,
    @SerializedName("next_step")
    val next_step: String,
    @SerializedName("session")
    val session: String
)
