package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * @Description: 实名认证的请求实体类
 */
data class IdentityBody(
    /**
     * 姓名
     */
    @SerializedName("name")
    var name: String,
    /**
     * 身份证
     */
    @SerializedName("idno")
    var idno: String
) : BaseBody()
