/*
 * Bundles command results, the current step and the session into a Gson-serialised request body
 * that extends BaseBody.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class RequestScriptBody(
    @SerializedName("command_results")
    val command_results: ResultList,
    @SerializedName("current_step")
    val current_step: String,
    @SerializedName("session")
    val session: String
) : BaseBody()
