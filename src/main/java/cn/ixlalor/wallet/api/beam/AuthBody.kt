/*
 * Gson request body used for authentication.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Inherits from BaseBody; apikey falls back to the fixed default literal when not passed.
 */
data class AuthBody(
    @SerializedName("apikey")
    val apikey: String = "YOUR_API_KEY",
    ): BaseBody()
