package cn.ixlalor.wallet.omapi.common

/**
 * One BER-TLV element; tag and value are hex strings, value without the tag and length bytes.
 */
class Tlv(val tag: String, val value: String) {
    override fun toString(): String {
        return "Tlv(tag=$tag, value=$value)"
    }
}
