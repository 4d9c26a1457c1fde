/*
 * Gson model for card issue and top-up fee options.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Fees are kept as strings; whether the normal or promotion set applies is left to callers reading
 * promotion_flag.
 */
data class AmountList(
    @SerializedName("normal_card_fee")
    val normal_card_fee: String,
    @SerializedName("normal_topup_fee")
    val normal_topup_fee: List<String>,
    @SerializedName("promotion_card_fee")
    val promotion_card_fee: String,
    @SerializedName("promotion_flag")
    val promotion_flag: String,
    @SerializedName("promotion_topup_fee")
    val promotion_topup_fee: List<String>
)
