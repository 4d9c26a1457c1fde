/*
 * Converts money between cents and yuan and formats numbers to two decimal places.
 */
package cn.ixlalor.wallet.utils

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object MathUtils {
    /**
     * 将long类型的分收到转化成以元为单位的字符串
     * @param l
     */
    fun longFToY(l: Long): String {
        // BigDecimal division keeps exact digits: 1234 gives "12.34", 5 gives "0.05", and 100
        // gives "1".
        return BigDecimal.valueOf(l).divide(BigDecimal(100)).toString()
    }


    /**
     * 将double类型的元转化成以分为单位的int
     * @param price
     */
    fun changeY2F(price: Double): Int {
        val db = DecimalFormat("#.00", DecimalFormatSymbols(Locale.ROOT)).format(price).toDouble()
        return Math.round(db * 100).toInt()
    }

    fun formatNumber(number: Float): String {
        return DecimalFormat("0.00").format(number)
    }

    fun doubleEnd2(num: Double): String {
        val df = DecimalFormat("#.00")
        return df.format(num)
    }


}
