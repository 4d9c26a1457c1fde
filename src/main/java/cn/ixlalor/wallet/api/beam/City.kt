/*
 * Gson-mapped pair of an app code and a city name.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * Both properties are val, so they are read-only.
 */
data class City(@SerializedName("app_code") val app_code : String, @SerializedName("city_name") val city_name : String)
