package cn.ixlalor.wallet.activity.bean

/**
 * 门禁卡 (MFCard is the card bean the screens use)
 * */
data class MifareCard(
    val instanceId: String,
    val cardName: String = ""
)
