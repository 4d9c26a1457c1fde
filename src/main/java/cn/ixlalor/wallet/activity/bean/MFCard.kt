/*
 * Card built from an appCode. Its instanceId and default flag are derived during construction
 * rather than taken from the caller.
 */
package cn.ixlalor.wallet.activity.bean

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.beam.BaseBody

import com.google.gson.annotations.SerializedName

data class MFCard(
    @SerializedName("appCode")
    var appCode: String,
    @SerializedName("name")
    val cardName: String = "",
    @SerializedName("coverNo")
    val coverNo: String = "-1",
    @SerializedName("state")
    val state: String = "-1",
    @SerializedName("isWhite")
    var isWhite: String = "0",
    @SerializedName("instanceId")
    var instanceId: String = "",
    @SerializedName("isDefault")
    var isDefault: Boolean = false
) : BaseBody() {
    init {
        // Any instanceId passed to the constructor is overwritten by the id mapped from appCode.
        instanceId = ResTool.getMFAidByAppCode(appCode)
        // This must follow the line above, so that the comparison with Constants.defaultCard uses
        // the mapped id, not the passed one.
        isDefault = instanceId == Constants.defaultCard
    }
}
