/*
 * Turns a hex-encoded transaction event string read for a card instance into a Consume record of
 * amount, type and balance strings. parseConsume picks a parser from the instance id: VFC ids go
 * to a tag-search parser, the two SHT ids go to a tag-search parser that skips the first 80
 * characters, and every other id is read at fixed offsets chosen by the first two characters.
 * Shared helpers convert hex fields to decimal strings and map raw type codes to the SeConstants
 * transaction constants. The object keeps no state besides its log tag.
 */
package cn.ixlalor.wallet.omapi.common

import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.SeConstants.TRANSACTION_CONSUME
import cn.ixlalor.wallet.omapi.SeConstants.TRANSACTION_DELETECARD
import cn.ixlalor.wallet.omapi.SeConstants.TRANSACTION_TOPUP
import cn.ixlalor.wallet.omapi.SeConstants.TRANSACTION_UNKNOWN
import cn.ixlalor.wallet.utils.LogUtils
import java.math.BigInteger

object ConsumeParseUtil {

    private var TAG = "ConsumeParseUtil"

    /**
     * 根据 tlvData 和 instanceId 解析出交易记录
     *
     * tlvData + instanceId -> consume
     * */
    fun parseConsume(instanceId: String, tlvData: String): Consume {
        var consume: Consume
        // The VFC check runs first, so an id that matched both the VFC and SHT tests would take
        // the VFC path.
        when {
            ResTool.isVfcAid(instanceId) -> //special process for  VFC
            {
                consume = parseConsumeForVfc(tlvData)
            }

            instanceId == SeConstants.SHT_MOC_AID || instanceId == SeConstants.SHT_AID -> //special process for SHT
            {
                consume = parseConsumeForSHT(tlvData)
            }

            else -> {
                // The first two hex characters select the field layout; input shorter than the
                // layout's last offset throws StringIndexOutOfBoundsException, which is not caught
                // here.
                val eventType = tlvData.substring(0, 2)
                LogUtils.d("ConsumeReceiver eventType: $eventType")
                var amount = ""
                var balance = ""
                var type = ""
                when (eventType) {
                    //new SZT event
                    "10" -> {
                        LogUtils.d("new SZT ? :  $eventType")
                        // Layout "10": characters 4-6 are the type code, 6-14 the amount and 14-22
                        // the balance; for example an amount field of "000003E8" gives "1000".
                        val amountValue = tlvData.substring(6, 14)
                        amount = getAmountFen(amountValue)
                        val typeValue = tlvData.substring(4, 6)
                        type = getType(typeValue)
                        val balanceValue = tlvData.substring(14, 22)

                        // balanceValue is already eight characters, so this substring returns it
                        // unchanged.
                        balance = getBalance(balanceValue.substring(0, 8), instanceId)
                    }
                    "02" -> {
                        val amountValue: String
                        val balanceValue: String
                        amountValue = tlvData.substring(10, 18)
                        // The amount goes through getBalance, so for SZT_AID it is shifted by
                        // 0x80000000 just like the balance.
                        amount = getBalance(amountValue, instanceId)
                        balanceValue = tlvData.substring(18, 26)
                        balance = getBalance(balanceValue, instanceId)
                        //always reported as consume
                        type = TRANSACTION_CONSUME
                    }
                    //eventType = 01
                    "01" -> {
                        // Layout "01": characters 2-10 are the amount, 10-12 the type and 38-46
                        // the balance, so the string needs at least 46 characters.
                        val amountValue = tlvData.substring(2, 10)
                        amount = getAmountFen(amountValue)
                        val typeValue = tlvData.substring(10, 12)
                        type = getType(typeValue)
                        val balanceValue = tlvData.substring(38, 46)
                        balance = getBalance(balanceValue, instanceId)
                    }
                    else -> {
                        // An unhandled event type leaves amount, type and balance as empty strings
                        // in the returned Consume.
                        LogUtils.d("no handle $eventType")
                    }
                }
                LogUtils.d(TAG, "amount: $amount, type: $type, balance: $balance")
                consume = Consume(amount, type, balance)
            }
        }
        return consume
    }

    /**
     * VFC tags: 9C01 (type), 9F02 (amount), 9F79 (balance)
     * */
    private fun parseConsumeForVfc(sourceTlv: String): Consume {
        LogUtils.d("ConsumeReceiver tlvData: $sourceTlv")
        var tagvalue = ""
        var amount = ""
        var type = ""
        var balance = ""

        // Each tag is found by its first plain occurrence in the hex string rather than by walking
        // TLV lengths; a missing tag leaves its field empty.
        if (sourceTlv.contains("9C01")) {
            val index = sourceTlv.indexOf("9C01")
            tagvalue = sourceTlv.substring(index + 4, index + 6)
            type = if (tagvalue == "31" || tagvalue == "32" || tagvalue == "33") {
                LogUtils.d("ComuseParseUtil", " $tagvalue is traffic ")
                TRANSACTION_CONSUME
            } else if (tagvalue == "06" || tagvalue == "00") {
                TRANSACTION_CONSUME
            } else {
                LogUtils.d("ComuseParseUtil", " vfc transType default consume ,because of  $tagvalue is invalid ")

                TRANSACTION_UNKNOWN
            }
        }
        if (sourceTlv.contains("9F02")) {
            val index = sourceTlv.indexOf("9F02")
            // index + 6 skips the four tag characters and the two length characters, then reads
            // six bytes; toInt keeps only the low 32 bits, so "000000000064" gives "100".
            tagvalue = sourceTlv.substring(index + 6, index + 18)
            amount = BigInteger(tagvalue, 16).toInt().toString()
        }

        if (sourceTlv.contains("9F79")) {
            val index = sourceTlv.indexOf("9F79")
            tagvalue = sourceTlv.substring(index + 6, index + 18)
            // The balance keeps the full BigInteger value, with no 32-bit truncation.
            balance = BigInteger(tagvalue, 16).toString()
        }
        LogUtils.d(TAG, "amount: $amount, type: $type, balance: $balance")
        return Consume(amount, type, balance)
    }

    /**
     * SHT tags after offset 80: D502 (type), D404 (amount), D304 (balance)
     */
    private fun parseConsumeForSHT(sourceTlv: String): Consume {
        // The first 80 characters are skipped, so input of fewer than 80 characters throws here.
        val tlvObj = sourceTlv.substring(80, sourceTlv.length)
        LogUtils.d("ComuseParseUtil tlvObj: $tlvObj")
        var tagvalue = ""
        var amount = ""
        var type = ""
        var balance = ""
        if (tlvObj.contains("D502")) {
            var index = tlvObj.indexOf("D502")
            tagvalue = tlvObj.substring(index + 4, index + 6)
            LogUtils.d(TAG, "ComuseParseUtil D5 value: $tagvalue")
            if (tagvalue == "01") {
                type = TRANSACTION_CONSUME
            } else if (tagvalue == "02") {
                // With a type byte of "02", the characters at offsets 6-8 after the tag start (the
                // byte after the type byte) decide between delete-card ("01") and consume.
                index += 8
                val result = tlvObj.substring(index - 2, index)
                type = if (result == "01") {
                    TRANSACTION_DELETECARD
                } else {
                    TRANSACTION_CONSUME
                }
            } else if (tagvalue == "03") {
                type = TRANSACTION_TOPUP
            } else {
                LogUtils.d(TAG, "ComuseParseUtil transType default consume ,because of  $tagvalue is invalid ")
                type = TRANSACTION_UNKNOWN
            }
        }
        if (tlvObj.contains("D404")) {
            val index = tlvObj.indexOf("D404")
            // The length "04" is part of the matched tag, so the value is the next eight
            // characters (four bytes).
            tagvalue = tlvObj.substring(index + 4, index + 12)
            amount = BigInteger(tagvalue, 16).toInt().toString()
        }

        if (tlvObj.contains("D304")) {
            val index = tlvObj.indexOf("D304")
            tagvalue = tlvObj.substring(index + 4, index + 12)
            // Values above 100000 are read as 32-bit two's complement negatives: "FFFFFF9C" is
            // 4294967196, not() then toInt gives 99, plus one gives "-100".
            balance = if (BigInteger(tagvalue, 16) > BigInteger.valueOf(100000)) {
                "-" + (BigInteger(tagvalue, 16).not().toInt() + 1).toString()
            } else {
                BigInteger(tagvalue, 16).toString()
            }
        }
        LogUtils.d(TAG, "amount: $amount, type: $type, balance: $balance")
        return Consume(amount, type, balance)
    }

    private fun getAmountFen(sourceAmount: String): String {
        // Leading zeros are stripped before parsing, so an all-zero field becomes empty and fails,
        // and the catch returns "0"; non-hex input also gives "0".
        return try {
            (sourceAmount.replace("^0*".toRegex(), "").toLong(16)).toString()
        } catch (e: Exception) {
            LogUtils.d("ComuseParseUtil", " covert amount failure,because of  $sourceAmount is invalid ")
            "0"
        }

    }

    private fun getType(sourceType: String): String {
        var targetType: String
        // Codes 01 and 02 map to top-up; 05, 06, 09, 11 and any unlisted code map to consume.
        when (sourceType) {
            "05" -> targetType = TRANSACTION_CONSUME
            "01" -> targetType = TRANSACTION_TOPUP
            "02" -> targetType = TRANSACTION_TOPUP
            "09" -> targetType = TRANSACTION_CONSUME
            "11" -> targetType = TRANSACTION_CONSUME
            "06" -> targetType = TRANSACTION_CONSUME
            else -> {
                LogUtils.d("ComuseParseUtil", " transType default consume ,because of  $sourceType is invalid ")
                targetType = TRANSACTION_CONSUME
            }
        }
        return targetType
    }

    /**
     * 获取余额 当前只有SZT 余额是有符号的
     * @param sourceBalance 余额原始字符串
     * @param instanceId
     */
    private fun getBalance(sourceBalance: String, instanceId: String): String {
        var balance: String
        if (instanceId.isNotEmpty() && instanceId == SeConstants.SZT_AID) {
            // SZT balances are stored offset by 0x80000000: "80000064" gives 100 and "7FFFFF9C"
            // gives -100; non-hex input throws NumberFormatException, since this path has no
            // catch.
            var transferBalance = sourceBalance.toLong(16)
            transferBalance = transferBalance - 0x80000000
            balance = "$transferBalance"
        } else {
            balance = getAmountFen(sourceBalance)
        }
        return balance

    }

}
