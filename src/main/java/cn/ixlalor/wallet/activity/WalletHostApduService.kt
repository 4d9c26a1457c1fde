/*
 * Declares an off-host NFC card emulation service whose onBind returns null, so nothing can bind
 * to it.
 */
package cn.ixlalor.wallet.activity

import android.content.Intent
import android.nfc.cardemulation.OffHostApduService
import android.os.IBinder

class WalletHostApduService : OffHostApduService() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
