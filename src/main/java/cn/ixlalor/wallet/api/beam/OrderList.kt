/*
 * Gson wrapper that reads a JSON orders array into a list of Order.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class OrderList(
    @SerializedName("orders") val orders: List<Order>
)
