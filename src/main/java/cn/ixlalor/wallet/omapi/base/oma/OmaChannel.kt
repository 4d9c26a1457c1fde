/*
 * Wraps an org.simalliance Channel behind INfcChannel, converting hex command strings to bytes and
 * responses back to hex. A null channel is allowed: every call then answers the fixed string
 * "6A82" and never reaches a channel.
 */
package cn.ixlalor.wallet.omapi.base.oma

import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.utils.ByteHelperUtil
import cn.ixlalor.wallet.utils.ext.toHexArray
import org.simalliance.openmobileapi.Channel

class OmaChannel(private var channel: Channel?) : INfcChannel {
    override fun getResponse(): String {
        return if (channel == null) {
            "6A82"
        } else {
            ByteHelperUtil.toHexString(channel!!.selectResponse)
        }
    }

    /**
     * The hex command is converted to bytes, and null stays null. It then goes to the byte
     * overload, so both overloads share the same null handling and closing.
     */
    override fun transmit(command: String?, end: Boolean): String {
        val commandByte = if (command != null) toHexArray(command) else null
        return transmit(commandByte, end)
    }

    override fun transmit(command: ByteArray?, end: Boolean): String {
        if (channel == null) {
            return "6A82"
        } else {
            val result = channel!!.transmit(command)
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
