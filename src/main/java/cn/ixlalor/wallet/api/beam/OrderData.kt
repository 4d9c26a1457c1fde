/*
 * Gson-mapped response payload holding an order's expiry, signed data and number, all as strings.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class OrderData(
    @SerializedName("order_expire") val order_expire: String,
    @SerializedName("signed_data") val signed_data: String,
    @SerializedName("snb_order_no") val snb_order_no: String
)
