/*
 * Request body asking for a city list, which Gson serializes under snake_case keys; BaseBody adds
 * any shared fields.
 */
package cn.ixlalor.wallet.api.beam

import cn.ixlalor.wallet.Constants

import com.google.gson.annotations.SerializedName

data class CityListBody(
    @SerializedName("operate_type")
    val operate_type: String,
    @SerializedName("longitude")
    val longitude: String = Constants.longitude,
    @SerializedName("latitude")
    val latitude: String = Constants.latitude
) : BaseBody()
