/*
 * Checks that DateTimeUtil.validate takes 2024-02-29 but rejects a non-leap February 29 and
 * undashed digits, that formatDate adds a midnight time, and that card numbers split into fours.
 */
package cn.ixlalor.wallet.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DateTimeUtilTest {
    @Test
    fun validateAcceptsOnlyRealDates() {
        assertTrue(DateTimeUtil.validate("2024-02-29"))
        assertFalse(DateTimeUtil.validate("2023-02-29"))
        assertFalse(DateTimeUtil.validate("20230101"))
    }

    @Test
    fun formatDateGivesTheServersTimeFormat() {
        assertEquals("2021-03-04 00:00:00", DateTimeUtil.formatDate("20210304", "yyyyMMdd"))
        assertEquals("1234 5678 90", DateTimeUtil.formatCardNumber("1234567890"))
    }
}
