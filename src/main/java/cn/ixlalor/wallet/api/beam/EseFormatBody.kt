/*
 * Request body for an ESE format call; every field has a fixed default, so a no-argument instance
 * serializes with those values.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class EseFormatBody(
    @SerializedName("caller")
    val caller: String = "oneplus",
    @SerializedName("device_type")
    val device_type: String = "0",
    @SerializedName("phone_number")
    val phone_number: String = "10000000000",
    @SerializedName("user_id")
    val user_id: String = "000000190001010000"
) : BaseBody()
