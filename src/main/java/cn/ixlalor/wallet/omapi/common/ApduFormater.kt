/*
 * Converts raw values read from cards into display form: city transit card numbers are rebuilt
 * from hex or decimal strings, some with check digits appended, and short transaction timestamps
 * are expanded to full dates. Each function works alone, and the only state is the four constant
 * digit tables used by the QDT function. Input that does not fit the expected shape comes back
 * unchanged, empty or null, depending on the function.
 */
package cn.ixlalor.wallet.omapi.common

import cn.ixlalor.wallet.utils.DateTimeUtil
import cn.ixlalor.wallet.utils.LogUtils
import java.math.BigInteger

/**
 * APDU数据格式化
 */
object ApduFormater {
    /**
     * Digit tables for formatCardNumberForQDT, one per appended check digit, indexed by each
     * character's digit value.
     */
    private val QD_Code1 = arrayOf(5, 6, 8, 1, 0, 2, 3, 7, 9, 4)
    private val QD_Code2 = arrayOf(4, 8, 1, 3, 7, 2, 5, 9, 0, 6)
    private val QD_Code3 = arrayOf(1, 7, 2, 6, 8, 5, 9, 3, 4, 0)
    private val QD_Code4 = arrayOf(7, 9, 0, 3, 1, 2, 6, 8, 4, 5)

    /**
     * Takes the last 8 hex characters, reverses their byte order and prints the result as a
     * decimal number, e.g. "...12345678" -> "78563412" -> "2018915346"; null, blank or shorter
     * input is returned as is.
     */
    fun formatCardNumberForSZT(card_number: String?): String? {
        var nowcard_number = card_number
        if (card_number != null && card_number.trim { it <= ' ' } != "" && card_number.length >= 8) {
            val lastDigits = card_number.substring(card_number.length - 8)
            nowcard_number = (lastDigits.substring(6, 8) + lastDigits.substring(4, 6)
                    + lastDigits.substring(2, 4) + lastDigits.substring(0, 2)).toLong(16).toString()
        }
        return nowcard_number
    }

    /**
     * Pads the decimal form of the hex value to 10 digits, puts a check digit in front and
     * reverses the order of the digit pairs.
     */
    fun formatCardNumberForSHT(hexValue: String): String {
        var cardNo = BigInteger(hexValue, 16).toString()
        while (cardNo.length < 10) {
            cardNo = "0$cardNo"
        }
        var secValue = 0
        val len = cardNo.length
        // Digits at even positions count as they are; digits at odd positions are doubled and the
        // two digits of the product are added, e.g. 7 -> 14 -> 5.
        for (i in 0 until len) {
            var tempValue: Int
            if (i % 2 == 0) {
                tempValue = cardNo[i].toString().toInt()
            } else {
                val tempV = (cardNo[i].toString().toInt() * 2).toString()
                if (tempV.length == 1) {
                    tempValue = tempV.toInt()
                } else if (tempV.length == 2) {
                    tempValue = tempV[0].toString().toInt() + tempV[1].toString().toInt()
                } else {
                    continue
                }
            }
            secValue += tempValue
        }
        // The check digit is the distance from the sum to the next ten above it, e.g. 37 -> 40 -
        // 37 = 3 and 5 -> 10 - 5 = 5. A result of 10 becomes 0.
        val first = secValue / 10 + 1
        val last = first.toString() + "0"
        secValue = last.toInt() - secValue
        if (secValue % 10 == 0)
            secValue = 0
        // Only a 10-digit number is rearranged, e.g. "0123456789" sums to 43, gets check 7 and
        // becomes "78967452301"; a longer number gives an empty string.
        if (cardNo.length == 10) {
            cardNo = "" + secValue + cardNo[8] + cardNo[9] + cardNo[6] + cardNo[7] + cardNo[4] + cardNo[5] + cardNo[2] + cardNo[3] + cardNo[0] + cardNo[1]
        } else {
            cardNo = ""
        }
        return cardNo
    }

    /**
     * Needs at least 10 characters; keeps the last 9 and appends the XOR of their digits modulo
     * 10, e.g. "123456789" XORs to 1, giving "1234567891".
     */
    fun formatCardNumberForWHT(card_number: String?): String? {
        var nowcard_number = card_number
        if (card_number != null && card_number.trim { it <= ' ' } != "" && card_number.length > 9) {
            val lastDigits = card_number.substring(card_number.length - 9)
            var last_number = 0
            val lastDigitsLength = lastDigits.length
            for (i in 0 until lastDigitsLength) {
                if (i == 0) {
                    last_number = lastDigits[i].toString().toInt()
                } else {
                    last_number = last_number xor lastDigits[i].toString().toInt()
                }
            }
            nowcard_number = lastDigits + last_number % 10
        }
        return nowcard_number
    }

    /**
     * Only exactly 12 characters are handled; four check digits, each 0 to 8, are appended in
     * order.
     */
    fun formatCardNumberForQDT(card_number: String?): String? {
        var cardNumber = card_number
        if (card_number != null && card_number.trim { it <= ' ' } != "" && card_number.length == 12) {
            LogUtils.d(card_number)
            var check1 = 31
            var check2 = 31
            var check3 = 31
            var check4 = 31
            for (item in card_number) {
                if (item.toInt() <= 57) {
                    LogUtils.d(item - '0')
                }
                if (item.toInt() >= 65) {
                    LogUtils.d(item - 'A' + 10)
                }
                // the code tables are indexed by the digit value
                check1 += item.toInt() + QD_Code1[item - '0']
                check2 += item.toInt() + QD_Code2[item - '0']
                check3 += item.toInt() + QD_Code3[item - '0']
                check4 += item.toInt() + QD_Code4[item - '0']
            }
            check1 %= 9
            check2 %= 9
            check3 %= 9
            check4 %= 9
            cardNumber = card_number + check1 + check2 + check3 + check4
        }
        return cardNumber
    }

    /**
     * A 10-character value gets the current four-digit year in front; other lengths up to 12 get
     * only the current century. Longer values are used as they are, and the result is parsed as
     * yyyyMMddHHmmss and reformatted.
     */
    fun formatDatetimeForTransaction(data: String): String? {
        if (data.isEmpty()) return null
        val year = DateTimeUtil.currentDateString("yyyy")
        var result = data
        if (data.length == 10) {
            result = year + data
        } else if (data.length <= 12) {
            result = year.substring(0, 2) + data
        }

        return DateTimeUtil.format(DateTimeUtil.parseDateString(result, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss")
    }

}
