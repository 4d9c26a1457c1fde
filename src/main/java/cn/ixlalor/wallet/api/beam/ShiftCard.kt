/*
 * Gson wrapper mapping the JSON shift_cards array onto orders.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class ShiftCard(@SerializedName("shift_cards") val orders:MutableList<CardInfo>)
