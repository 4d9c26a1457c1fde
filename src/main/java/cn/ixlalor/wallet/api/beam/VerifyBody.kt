/*
 * Request body extending BaseBody; Gson writes mobileNo and randomNo, which callers may omit.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class VerifyBody(
    @SerializedName("mobileNo") val mobileNo: String,
    @SerializedName("randomNo") val randomNo: String = "")
    : BaseBody()
