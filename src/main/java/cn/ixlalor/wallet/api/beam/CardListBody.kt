/*
 * Request body for a card list, sent through BaseBody; omitted arguments are filled from
 * ConfigTool and DeviceUtil each time an instance is built.
 */
package cn.ixlalor.wallet.api.beam

import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.utils.DeviceUtil
import com.google.gson.annotations.SerializedName

data class CardListBody(
    @SerializedName("cplc")
    val cplc: String = ConfigTool.getCplc(),
    @SerializedName("packageFilter")
    val packageFilter: String = "cn.ixlalor.wallet",
    @SerializedName("moblie_model")
    val moblie_model: String = DeviceUtil.getMobileVersion()
) : BaseBody()
