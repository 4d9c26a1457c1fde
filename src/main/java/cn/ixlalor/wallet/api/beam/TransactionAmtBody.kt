/*
 * Request body extending BaseBody; Gson writes app_code and type, which defaults to 3.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class TransactionAmtBody(
    @SerializedName("app_code") val app_code: String,
    @SerializedName("type") val type : Int = 3): BaseBody()
