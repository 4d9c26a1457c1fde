/*
 * Gson response wrapper: a response code, an optional message and the InstalledCard payload.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class InstalledCardResult(
    @SerializedName("resp_code") val resp_code: String,
    @SerializedName("resp_msg") val resp_msg: String = "",
    @SerializedName("resp_data") val resp_data: InstalledCard
)
