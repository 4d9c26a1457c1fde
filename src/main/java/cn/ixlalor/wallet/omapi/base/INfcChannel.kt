package cn.ixlalor.wallet.omapi.base

interface INfcChannel {
    fun close()
    /**
     * Both overloads default end to false.
     */
    fun transmit(command: String?, end: Boolean = false): String
    fun transmit(command: ByteArray?, end: Boolean = false): String
    fun getResponse(): String
}
