package cn.ixlalor.wallet.omapi.common

/**
 * BER-TLV 解析 (hex 字符串)
 *
 * tag: one byte, or more when the low five bits of the first byte are all set (xF/x1F...),
 * continuing while bit 8 of the next byte is set.
 * length: one byte below 80, otherwise 81 xx or 82 xxxx.
 */
class TlvDecodeUtil {

    /**
     * Returns the top-level TLVs of hexString; constructed values are not opened (decode
     * tlv.value again for the children). Returns null when the string is not well-formed.
     */
    fun buildTlvsForFull(hexString: String): List<Tlv>? {
        val result = ArrayList<Tlv>()
        if (hexString.length % 2 != 0) return null
        var pos = 0
        try {
            while (pos < hexString.length) {
                // tag
                val tagStart = pos
                var b = hexString.substring(pos, pos + 2).toInt(16)
                pos += 2
                if ((b and 0x1F) == 0x1F) {
                    do {
                        b = hexString.substring(pos, pos + 2).toInt(16)
                        pos += 2
                    } while ((b and 0x80) != 0)
                }
                val tag = hexString.substring(tagStart, pos)

                // length
                var len = hexString.substring(pos, pos + 2).toInt(16)
                pos += 2
                when (len) {
                    0x81 -> {
                        len = hexString.substring(pos, pos + 2).toInt(16)
                        pos += 2
                    }
                    0x82 -> {
                        len = hexString.substring(pos, pos + 4).toInt(16)
                        pos += 4
                    }
                    else -> if (len >= 0x80) return null
                }

                // value
                val value = hexString.substring(pos, pos + len * 2)
                pos += len * 2
                result.add(Tlv(tag, value))
            }
        } catch (e: IndexOutOfBoundsException) {
            return null
        } catch (e: NumberFormatException) {
            return null
        }
        return result
    }
}
