/*
 * Query body holding a cplc string. The seid defaults to ConfigTool.getImei() and
 * walletVersionCode defaults to 127, and both defaults are computed on each construction.
 */
package cn.ixlalor.wallet.activity.bean

import cn.ixlalor.wallet.activity.common.ConfigTool

import com.google.gson.annotations.SerializedName

data class AidlQueryCplc(
        /**
         * cplc
         */
        @SerializedName("cplc")
        val cplc:String,
        /**
         * SEID
         */
        @SerializedName("seid")
        val  seid: String = ConfigTool.getImei(),
        @SerializedName("walletVersionCode")
        val walletVersionCode: Int = 127)
