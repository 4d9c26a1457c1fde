package cn.ixlalor.wallet.api.beam

import com.google.gson.annotations.SerializedName

/**
 * @Description: 身份验证的响应实体
 */
data class IdentityResult (
    /**
     * 错误码
     */
    @SerializedName("errCode")
    var errCode: Int,
    /**
     * 错误信息
     */
    @SerializedName("msg")
    var msg: String,
    /**
     * 服务id
     */
    @SerializedName("serviceId")
    var serviceId: String,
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
)
