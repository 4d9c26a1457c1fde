/*
 * Gson-mapped card type record with id, type code, display name, status and creation and update
 * times.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Both timestamps stay raw Strings and are not parsed here.
 */
data class CardType(
        @SerializedName("id")
        var id: String,
        @SerializedName("card_type")
        var card_type: String,
        @SerializedName("card_type_name")
        var card_type_name: String,
        @SerializedName("use_status")
        var use_status: String,
        @SerializedName("create_time")
        var create_time: String,
        @SerializedName("update_time")
        var update_time: String
)
