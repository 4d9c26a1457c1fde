/*
 * Gson model for an authentication reply.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Carries only the token string parsed from the token field.
 */
data class AuthResult(
    @SerializedName("token")
    val token: String,
)
