/*
 * Gson-mapped response that bundles status, message, server time and a settings hash with card
 * groups, tree entries, cards and card types.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * serverTime is the only numeric field, a Long; the lists are typed non-null, yet Gson leaves
 * absent ones null.
 */
data class Cards(
        @SerializedName("status")
        var status: String,
        @SerializedName("message")
        var message: String,
        @SerializedName("serverTime")
        var serverTime: Long,
        @SerializedName("setting_hash")
        var setting_hash: String,
        @SerializedName("card_group")
        var card_group: List<CardGroup>,
        @SerializedName("card_tree_list")
        var card_tree_list: List<CardTree>,
        @SerializedName("card_list")
        var card_list: List<RemoteCard>,
        @SerializedName("card_types")
        var card_types: List<CardType>
)
