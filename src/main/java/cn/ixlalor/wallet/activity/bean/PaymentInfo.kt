package cn.ixlalor.wallet.activity.bean

/**
 * 支付方式: id (1 支付宝, 2 微信), icon resource, name
 * */
data class PaymentInfo(
    val id: Int,
    val icon: Int,
    val name: String
)
