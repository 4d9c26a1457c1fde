/*
 * Holds one card record as exchanged in JSON, with each property bound to its snake_case key
 * through Gson's SerializedName, so the Kotlin names and wire names stay identical.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable var and all are text except group_id and balance, which are Int;
 * balance alone defaults to 0, so Kotlin callers may leave it out while every other value must be
 * passed.
 */
data class RemoteCard(
    @SerializedName("card_id")
    var card_id: String,
    @SerializedName("group_id")
    var group_id: Int,
    @SerializedName("card_owner")
    var card_owner: String,
    @SerializedName("package_url")
    var package_url: String,
    @SerializedName("package_name")
    var package_name: String,
    @SerializedName("card_logo")
    var card_logo: String,
    @SerializedName("instance_id")
    var instance_id: String,
    @SerializedName("install_status")
    var install_status: String,
    @SerializedName("activation_status")
    var activation_status: String,
    @SerializedName("mode")
    var mode: String,
    @SerializedName("check_update")
    var check_update: String,
    @SerializedName("app_version")
    var app_version: String,
    @SerializedName("use_status")
    var use_status: String,
    @SerializedName("package_version")
    var package_version: String,
    @SerializedName("data_extra")
    var data_extra: String,
    @SerializedName("card_type")
    var card_type: String,
    @SerializedName("instruction")
    var instruction: String,
    @SerializedName("use_range")
    var use_range: String,
    @SerializedName("card_type_column")
    var card_type_column: String,
    @SerializedName("tsm_attribute")
    var tsm_attribute: String,
    @SerializedName("card_switch")
    var card_switch: String,
    @SerializedName("balance")
    var balance: Int = 0
)
