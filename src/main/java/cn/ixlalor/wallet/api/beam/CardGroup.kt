/*
 * Gson model of a card group, mapping the group_id, group_name and use_status JSON keys.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CardGroup(
    @SerializedName("group_id")
    var group_id: String,
    @SerializedName("group_name")
    var group_name: String,
    @SerializedName("use_status")
    var use_status: String
)
