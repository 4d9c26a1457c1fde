/*
 * Gson payload holding the list of strings under the "aids" key.
 */
package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

data class InstalledCard (
    @SerializedName("aids") val aids:List<String>
)
