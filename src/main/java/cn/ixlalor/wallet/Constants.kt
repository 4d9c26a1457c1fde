package cn.ixlalor.wallet

import android.content.ComponentName

import cn.ixlalor.wallet.activity.WalletHostApduService
import cn.ixlalor.wallet.utils.Preference

/**
 * Holds app-wide values: the component name of the HCE service, a default cover number, and
 * settings delegated to Preference under string keys with the defaults shown.
 */
object Constants {
    val COMPONENT: ComponentName =
        ComponentName("cn.ixlalor.wallet", WalletHostApduService::class.java.name)
    /**
     * Used as the cover number for Mifare cards that have no stored record.
     */
    var defaultCoverNo = 22

    /**
     * The default is the text "null", not a Kotlin null, so an unset value reads as that
     * four-letter string.
     */
    var cplc by Preference("cplc", "null")
    var imei by Preference("imei","")
    var phone by Preference("phone","")
    var defaultCard by Preference("defaultCard","")
    var lntAppCode by Preference("lntAppCode","")
    var lntCardNumber by Preference("lntCardNumber","")
    var sztCardNumber by Preference("sztCardNumber","")
    var longitude by Preference("longitude","")
    var latitude by Preference("latitude","")
    var vfcAmsdCreated by Preference("vfcAmsdCreated",false)
    var allowEncryption by Preference("allowEncryption",false)
    var deletingCard by Preference("deletingCard","")
    var token by Preference("token","")

    var defaultBusCard by Preference("defaultBusCard","")
    var defaultMifareCard by Preference("defaultMifareCard","")
    var isAutoSwitchCard by Preference("isAutoSwitchCard",false)
}
