/*
 * Gson request body for a step-by-step command exchange; by default it starts at step "BOF" with
 * no session and no earlier command results.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class RequestTSMBody (
    @SerializedName("current_step")
    val current_step:String = "BOF",
    @SerializedName("session")
    val session:String? = null,
    @SerializedName("command")
    val command:String? = "createAmsd",
    @SerializedName("target_id")
    val target_id:String? = "A0000001514F4E45504C5553",
    @SerializedName("command_results")
    val command_results:ResultList? = null
):BaseBody()
