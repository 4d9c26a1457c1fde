/*
 * Checks that TlvDecodeUtil parses one level of tags from a hex string and gives null on malformed
 * input. It also checks ValueUtil's byte-count prefix.
 */
package cn.ixlalor.wallet.omapi.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TlvTest {
    @Test
    fun decodesTopLevelThenChildrenWithLongTagsAndLengths() {
        val value = "AB".repeat(0x90)
        // 0B is 11 bytes: 4F03A00001 (5), 9F700107 (4, with a two-byte tag) and 8100 (2). C5's
        // 8190 is a long-form length of 0x90 = 144 bytes.
        val tlvs = TlvDecodeUtil().buildTlvsForFull("E3" + "0B" + "4F03A00001" + "9F700107" + "81" + "00" + "C5" + "8190" + value)!!
        assertEquals(listOf("E3", "C5"), tlvs.map { it.tag })
        assertEquals(value, tlvs[1].value)
        val children = TlvDecodeUtil().buildTlvsForFull(tlvs[0].value)!!
        assertEquals(listOf("4F", "9F70", "81"), children.map { it.tag })
        assertEquals(listOf("A00001", "07", ""), children.map { it.value })
    }

    @Test
    fun malformedInputGivesNull() {
        // The first input declares a length of 3 with only 2 bytes left; the second has an odd
        // number of digits.
        assertNull(TlvDecodeUtil().buildTlvsForFull("4F03A000"))
        assertNull(TlvDecodeUtil().buildTlvsForFull("4F0"))
    }

    @Test
    fun lengthValuePrefixIsTheByteCount() {
        assertEquals("08A000000151000000", ValueUtil.toLV("A000000151000000"))
        assertEquals("00", ValueUtil.toLV(null))
        assertEquals(true, ValueUtil.isEmpty(""))
    }
}
