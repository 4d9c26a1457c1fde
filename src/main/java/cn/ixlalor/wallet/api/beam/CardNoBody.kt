/*
 * Request body carrying one app_code, turned into JSON by BaseBody's toBody.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CardNoBody(
    @SerializedName("app_code")
    val app_code: String
) : BaseBody()
