/*
 * Gson maps a city-list payload onto this: the selectable cities plus one recommended city.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class CityList(
    @SerializedName("available_city")
    val available_city: List<City>,
    @SerializedName("recommended_city")
    val recommended_city: City
)
