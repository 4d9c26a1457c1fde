/*
 * Gson request body naming an action and app code; the order number and extra info are plain
 * strings.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class InitRequestBody @JvmOverloads constructor(
    @SerializedName("action_type") val action_type: String,
    @SerializedName("app_code") val app_code: String,
    @SerializedName("snb_order_no") val snb_order_no: String = "",
    @SerializedName("extra_info") val extra_info: String = "",
): BaseBody()
