/*
 * Keeps the application context in a companion property set during onCreate and starts several
 * singletons there. The companion helpers read that context, so they must run only after onCreate
 * has assigned it. resetConfig turns a card instance id into a card-type string and delivers it to
 * the NFC stack. On API levels above P this is always a broadcast; on P and below a vendor NFC
 * system service is tried first. updateWidget sends a delayed broadcast to one package.
 */
package cn.ixlalor.wallet

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler

import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.DeviceUtil
import cn.ixlalor.wallet.utils.DisplayManager
import cn.ixlalor.wallet.utils.LogUtils

import com.oem.os.OnePlusNfcManager

import kotlin.properties.Delegates

class WalletApplication : Application() {

    companion object {
        /**
         * Delegates.notNull makes any read before onCreate throw IllegalStateException; the
         * JvmName keeps the generated getter from clashing with the explicit getContext below.
         */
        @get:JvmName("context") var context: Context by Delegates.notNull()
            private set
        fun getContext() = context
        var isEnterMode = false

        private const val ACTION_NFC_UPDATE_CITY_CONFIG = "com.nfc.action.UPDATE_CITY_CONFIG"

        fun resetConfig(instanceId: String, noAction: Boolean = true) {
            if (DeviceUtil.getMobileVersion().contains("A30") && noAction) {
                return
            }
            // Mifare instances get an empty config; any unmatched AID falls back to the same
            // string as the BJ ids, e.g. SZT_AID gives "ShenZhenTong" and an unknown id gives
            // "BeiJingBaShi".
            val config = if (ResTool.getAllMifareCard().contains(instanceId)) {
                ""
            } else {
                when (instanceId) {
                    SeConstants.BJ_MOT_AID, SeConstants.BJ_AID -> "BeiJingBaShi"
                    SeConstants.SZT_AID -> "ShenZhenTong"
                    SeConstants.LNT_AID -> "YangChengTong"
                    else -> "BeiJingBaShi"
                }
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                val intent = Intent(ACTION_NFC_UPDATE_CITY_CONFIG).apply {
                    putExtra("city", config)
                }
                context.sendBroadcast(intent)
            } else {
                try {
                    // A failed lookup or cast throws, so the catch below still delivers the config
                    // by broadcast.
                    val oneplusNFCManager = context.getSystemService("oneplus_nfc_service") as OnePlusNfcManager
                    oneplusNFCManager.setCardType(config)
                } catch (e: Exception) {
                    val intent = Intent(ACTION_NFC_UPDATE_CITY_CONFIG).apply {
                        putExtra("city", config)
                    }
                    context.sendBroadcast(intent)
                }
            }

            LogUtils.d("reset config : $config")
        }

        fun updateWidget() {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from such a thread; the broadcast fires after 1000 ms.
            Handler().postDelayed({
                val intent = Intent("com.oneplus.vipcard.DATA_CHANGED").apply {
                    setPackage("com.oneplus.card")
                }
                context.sendBroadcast(intent)
            }, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the context is set before the initialisations below and before any
        // companion helper can read it.
        context = this.applicationContext

        LocalService.getInstance()
        DisplayManager.init(context)
        CmSpUtils.getInstance()
    }

    fun initBugly() {
    }
}
