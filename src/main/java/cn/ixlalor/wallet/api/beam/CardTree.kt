/*
 * Gson-mapped record of one card tree entry, holding ids that link it to a parent card and a
 * folder, plus name, icon, summary, level, sort key and status.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String, even level and sort, so numeric ordering needs parsing; Gson
 * may still leave a missing key null.
 */
data class CardTree(
        @SerializedName("card_id")
        var card_id: String,
        @SerializedName("card_parent_id")
        var card_parent_id: String,
        @SerializedName("folder_id")
        var folder_id: String,
        @SerializedName("summary")
        var summary: String,
        @SerializedName("card_icon")
        var card_icon: String,
        @SerializedName("use_status")
        var use_status: String,
        @SerializedName("folder_level")
        var folder_level: String,
        @SerializedName("card_name")
        var card_name: String,
        @SerializedName("card_sort")
        var card_sort: String
)
