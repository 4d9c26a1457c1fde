package cn.ixlalor.wallet.activity.beam

import com.google.gson.annotations.SerializedName

/**
 * Equality covers all three fields, so two copies of one instanceId with different status differ.
 */
data class Card(
    /**
    A Globally Unique Identifier that serves to identify a card instance.
     */
    @SerializedName("instanceId")
    val instanceId: String,

    /**
    The install status of the card, "-1" when not given.
     */
    @SerializedName("installStatus")
    var installStatus: String = "-1",

    /**
    Whether the card is the default card.
     */
    @SerializedName("isDefault")
    var isDefault: Boolean = false
)
