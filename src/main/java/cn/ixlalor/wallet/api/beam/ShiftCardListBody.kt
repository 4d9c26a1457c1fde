/*
 * Request body carrying one app_code, which is empty unless the caller sets it.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class ShiftCardListBody (
    @SerializedName("app_code")
    val app_code:String = ""
):BaseBody()
