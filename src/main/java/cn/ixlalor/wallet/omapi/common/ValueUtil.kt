package cn.ixlalor.wallet.omapi.common

object ValueUtil {

    fun isEmpty(s: String?): Boolean {
        return s == null || s.isEmpty()
    }

    /**
     * Prefixes the value with its length in bytes as one hex byte, e.g. "A000000151" -> "05A000000151".
     * A null value gives "00".
     */
    fun toLV(value: String?): String {
        val v = value ?: ""
        return String.format("%02X", v.length / 2) + v
    }
}
