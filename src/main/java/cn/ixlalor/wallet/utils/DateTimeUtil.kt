package cn.ixlalor.wallet.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DateTimeUtil {

    /**
     * Groups the digits in fours for the card picture, e.g. "1234567890" gives "1234 5678 90".
     */
    fun formatCardNumber(cardNumber: String): String {
        return cardNumber.chunked(4).joinToString(" ")
    }

    /**
     * True when the text is a real yyyy-MM-dd date.
     */
    fun validate(date: String): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd")
        format.isLenient = false
        return try {
            format.parse(date)
            true
        } catch (e: ParseException) {
            false
        }
    }

    fun parseDateString(date: String, pattern: String): Date {
        return SimpleDateFormat(pattern).parse(date)
    }

    fun format(date: Date, pattern: String): String? {
        return SimpleDateFormat(pattern).format(date)
    }

    /**
     * Reads [date] in [pattern] and returns it as yyyy-MM-dd HH:mm:ss, the server's time format.
     */
    fun formatDate(date: String, pattern: String): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parseDateString(date, pattern))
    }

    fun currentDateString(pattern: String): String {
        return SimpleDateFormat(pattern).format(Date())
    }
}
