/*
 * Gson request body that sends a single order number as snb_order_no.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class OrderBody(
    @SerializedName("snb_order_no") val snb_order_no: String
) : BaseBody()
