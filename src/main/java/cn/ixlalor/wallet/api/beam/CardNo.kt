/*
 * Gson model for the card number nested in a card number response.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CardNo(
    @SerializedName("card_no")
    val card_no: String
)
