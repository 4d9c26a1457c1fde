/*
 * Holds one card's identifiers, balance, validity window, version and lock flag for Gson mapping,
 * and marks the card default when its instance ID matches Constants.defaultCard.
 */
package cn.ixlalor.wallet.activity.bean

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.api.beam.BaseBody
import com.google.gson.annotations.SerializedName

/**
 * Card item
 */
data class SeCard(
    @SerializedName("instanceId")
    val instanceId: String,
    @SerializedName("cardNumber")
    val cardNumber: String,
    @SerializedName("logicCardNo")
    val logicCardNo: String,
    @SerializedName("balance")
    val balance: String,
    @SerializedName("startTime")
    val startTime: String = "",
    @SerializedName("endTime")
    val endTime: String = "",
    @SerializedName("version")
    val version: String = "01",
    @SerializedName("bjLock")
    val bjLock: Boolean = false,
    @SerializedName("isDefault")
    var isDefault: Boolean = false
) : BaseBody() {

    /**
     * Overwrites any isDefault argument given to the constructor; the flag reflects
     * Constants.defaultCard only at creation and does not follow later changes.
     */
    init {
        isDefault = instanceId == Constants.defaultCard
    }
}
