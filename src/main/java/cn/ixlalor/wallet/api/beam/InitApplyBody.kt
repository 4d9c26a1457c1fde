/*
 * Gson request body for an apply action, built from an app code, an action type and optional extra
 * info, sent under snake_case keys.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Only app_code and action_type are required; the other fields take their defaults.
 */
data class InitApplyBody(
    @SerializedName("app_code") val app_code: String,
    @SerializedName("action_type") val action_type: String,
    @SerializedName("extra_info") val extra_info: ExtraInfo?,
    @SerializedName("product_sub_type") val product_sub_type: String = "5",
    @SerializedName("biz_serial_no") val biz_serial_no: String = "",
    @SerializedName("session") val session: String = ""
) : BaseBody()
