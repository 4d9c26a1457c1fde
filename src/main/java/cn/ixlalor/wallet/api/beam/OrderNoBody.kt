/*
 * Gson request body asking for an order number, carrying app code, order type, payment amount and
 * payment channel.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class OrderNoBody(
    @SerializedName("app_code") val app_code: String,
    @SerializedName("order_type") val order_type: Int,
    @SerializedName("payment_amount") val payment_amount: Int,
    @SerializedName("payment_channel") val payment_channel: String = "07"
) : BaseBody() {

    /**
     * Three-argument form, where payment_channel gets "07", matching the default.
     */
    constructor(appCode: String, orderType: Int, paymentAmount: Int) :
            this(appCode, orderType, paymentAmount, "07")
}
