/*
 * Wraps an android.se.omapi Channel behind INfcChannel, converting hex commands to bytes and
 * responses back to hex. It answers "6A82" when no channel exists, and closes the channel after a
 * transmit flagged end.
 */
package cn.ixlalor.wallet.omapi.base.se

import android.se.omapi.Channel
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.utils.ByteHelperUtil
import cn.ixlalor.wallet.utils.ext.toHexArray

class SeChannel(private var channel: Channel?) : INfcChannel {
    override fun getResponse(): String {
        return if (channel == null) {
            "6A82"
        } else {
            ByteHelperUtil.toHexString(channel!!.selectResponse)
        }
    }

    override fun transmit(command: String?, end: Boolean): String {
        return transmit(if (command != null) toHexArray(command) else null, end)
    }

    override fun transmit(command: ByteArray?, end: Boolean): String {
        if (channel == null) {
            return "6A82"
        } else {
            // A null command throws a NullPointerException at !! before the channel is ever used.
            val result = channel!!.transmit(command!!)
            if (end) {
                channel!!.close()
            }
            return ByteHelperUtil.toHexString(result)
        }
    }

    override fun close() {
        channel?.close()
    }
}
