/*
 * Reads a transit card's details from a secure element applet. initCommands picks a fixed list of
 * hex command strings by the operation's aid, and resultFormat turns the list of hex response
 * strings into a SeCard. Both methods switch on the same aid, and resultFormat reads responses
 * only by position, so the command list and the parsing branch for one aid have to be changed
 * together. Each parsing branch slices fixed character offsets, turns 8-hex-digit fields into
 * decimal balance strings, and leaves any field it does not read as an empty string.
 */
package cn.ixlalor.wallet.omapi.operations.local

import cn.ixlalor.wallet.activity.bean.SeCard
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.common.ApduFormater
import cn.ixlalor.wallet.omapi.operations.BaseApduOperation
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.Observable

/**
 * The type argument SeCard is what resultFormat emits; instanceId is passed straight to the base
 * class.
 */
class OperationCardDetail(instanceId: String) : BaseApduOperation<SeCard>(instanceId) {

    /**
     * Returns the commands for the current aid; inputParam is not used. resultFormat's indexes
     * assume responses arrive in this order: for WH_AID, for example, the balance is read from
     * responses[3], which is the answer to the fourth command here.
     */
    override fun initCommands(inputParam: String?): Array<String> {
        when (aid) {
            SeConstants.SHT_MOC_AID -> {
                return arrayOf(
                        "00A4040010A0000003330101020063485750415904",
                        "00A40000023F01",
                        "805000020b0100000400000000000000")
            }

            SeConstants.SZT_AID -> {
                return arrayOf(
                        "00A40000021001",
                        "00B0950000",
                        "805C000204"
                )
            }

            SeConstants.LNT_AID -> {
                return arrayOf("00A4000002DDF1",
                        "00B0950058",
                        "00A4000002ADF3",
                        "805C000204")
            }

            SeConstants.BJ_AID -> {
                return arrayOf("00A40000023F00",
                        "00B0840901",
                        "00B0850001",
                        "00B0840801",
                        "00B0841808",
                        "00B0850504",
                        "00A40000021001",
                        "805C000204")
            }

            SeConstants.BJ_MOT_AID -> {
                return arrayOf(
                        "00A4000002ADFA",
                        "00B0950000",
                        "805C030204"
                )
            }

            // These six aids share one two-command list, but HRB_MOT_AID is parsed in its own
            // branch of resultFormat with different offsets.
            SeConstants.LNT_MOT_AID,SeConstants.SUZHOU_MOT_AID,
            SeConstants.XM_MOT_AID,SeConstants.HRB_MOT_AID,SeConstants.DL_AID,
            SeConstants.TZ_2in1_MOT_AID -> {
                return arrayOf(
                        "00B0950000",
                        "805C000204"
                )
            }

            SeConstants.GXGM_AID,SeConstants.HN_AID -> {
                return arrayOf(
                        "00B095001E",
                        "805C000204"
                )
            }
            SeConstants.WH_AID -> {
                return arrayOf(
                        "00B08A0000",
                        "00A40000021001",
                        "0020000003123456",
                        "805C000204"
                )
            }
            SeConstants.HEFEI_AID -> {
                return arrayOf(
                        "00A40000023F01",
                        "00B0950000",
                        "805C000204"
                )
            }
            SeConstants.ZZ_AID -> {
                return arrayOf(
                        "00A40000021001",
                        "00B0950000",
                        "805C000204"
                )
            }
            SeConstants.XM_AID -> {
                return arrayOf(
                        "00B0850000",
                        "00A40000023F01",
                        "805C000204"
                )
            }
            SeConstants.NB_AID -> {
                return arrayOf(
                        "00A40000023F01",
                        "00B0950000",
                        "805C000204"
                )
            }
            // Unlike the other lists, the command whose answer resultFormat reads as the balance
            // comes first, so the balance is taken from responses[0] and the card number from
            // responses[3].
            SeConstants.QDT_MOT_AID -> {
                return arrayOf(
                        "805C000204",
                        "00A4040010A0000000032660869807010000000000",
                        "00A40000023F01",
                        "00B0950000"
                )
            }
            SeConstants.XAHZ_AID -> {
                return arrayOf(
                        "00B095001E",
                        "805C000204"
                )
            }
            SeConstants.JLIN_AID -> {
                return arrayOf(
                        "00B095001E",
                        "805C000204"
                )
            }
            SeConstants.HAINAN_AID -> {
                return arrayOf(
                        "00B095001E",
                        "805C000204"
                )
            }
            SeConstants.SJZ_AID -> {
                return arrayOf(
                        "00B095001E",
                        "805C000204"
                )
            }
            else -> {
                // An unknown aid yields no commands, and resultFormat's else branch then returns a
                // SeCard with every text field empty.
                LogUtils.d("no handle this id : $aid")
                return emptyArray()
            }
        }
    }

    /**
     * Returns null; together with isHandlerBySelf returning false, this operation supplies no
     * handling path of its own.
     */
    override fun handlerCommandByOwner(inputParam: String?): Observable<ArrayList<String>>? {
        return null
    }

    override fun isHandlerBySelf(): Boolean{
        return false
    }

    /**
     * The first map wraps the raw response list in an OperationResult tagged with aid, and the
     * second builds the SeCard. A substring past a response's end, a null responses list or a
     * non-hex field throws inside map, which RxJava delivers as onError instead of a card.
     */
    override fun resultFormat(observable: Observable<ArrayList<String>>): Observable<SeCard> {
        return observable.map {
            OperationResult(aid).apply {
                this.responses = it

            }
        }.map {r ->
            var cardNumber: String
            // These seven values have no initial values, so Kotlin's definite-assignment check
            // forces every branch of the when below to set all of them; any new aid branch must
            // assign each one.
            var logicCardNo: String
            var balance: String
            var startTime: String
            var endTime: String
            var status: String
            var isBlocked: Boolean
            when(aid){
                SeConstants.SHT_MOC_AID -> {
                    // Only a response of at least 100 characters is sliced; shorter ones leave the
                    // card fields empty, while the balance below is still read either way.
                    if (r.responses!![1].length >= 100) {
                        logicCardNo = r.responses!![1].substring(68, 84)
                        LogUtils.d("SHT ===logicCardNo===> $logicCardNo")
                        // The card number comes from the last 8 characters of the 16-character
                        // logical number, because offsets 76-84 lie inside 68-84.
                        cardNumber = ApduFormater.formatCardNumberForSHT(r.responses!![1].substring(76, 84))
                        LogUtils.d("SHT ===cardNumber===> $cardNumber")
                        // The start and end times are 8 characters each, kept as raw text with no
                        // conversion.
                        startTime = r.responses!![1].substring(84, 92)
                        endTime = r.responses!![1].substring(92, 100)
                        LogUtils.d("SHT ===startTime===> $startTime")
                        LogUtils.d("SHT ===endTime===> $endTime")
                    } else {
                        cardNumber = ""
                        logicCardNo = ""
                        startTime = ""
                        endTime = ""
                    }
                    status = ""
                    isBlocked = false
                    // Example: a response starting 00000384 gives 0x384 = 900, and 900 minus 800
                    // gives "100". This line has no length check, so a response shorter than 8
                    // characters throws.
                    balance = (r.responses!![2].substring(0, 8).toInt(16) - 800).toString()
                    LogUtils.d("SHT ===balance===> $balance")
                }
                SeConstants.SZT_AID -> {
                    // The check asks for 60 characters although the slices below end at 56. The
                    // formatter's result is forced non-null with !!, so a null result throws.
                    if (r.responses!![1].length >= 60) {
                        cardNumber = ApduFormater.formatCardNumberForSZT(r.responses!![1].substring(20, 40))!!
                        startTime = r.responses!![1].substring(40, 48)
                        endTime = r.responses!![1].substring(48, 56)
                    } else {
                        cardNumber = ""
                        startTime = ""
                        endTime = ""
                    }
                    isBlocked = false
                    logicCardNo = ""
                    // A balance response shorter than 8 characters leaves balance empty instead of
                    // throwing. Example: 800003E8 gives 0x800003E8 - 0x80000000 = 1000, printed as
                    // "1000"; a stored value below 0x80000000 comes out negative.
                    if (r.responses!![2].length < 8) {
                        balance = ""
                        status = ""
                    } else {
                        // the stored balance is offset by 0x80000000
                        balance = String.format("%d", (r.responses!![2].substring(0, 8).toLong(16) - java.lang.Long.valueOf("80000000",
                                16)).toInt())
                        status = ""
                    }
                }
                SeConstants.BJ_MOT_AID -> {
                    // A full record yields a one-byte status (the two characters at 18-20) plus
                    // both dates. A short response ending in 6283 marks the card blocked, and any
                    // other short response just leaves these fields empty.
                    if (r.responses!![1].length >= 60) {
                        status = r.responses!![1].substring(18, 20)
                        startTime = r.responses!![1].substring(40, 48)
                        endTime = r.responses!![1].substring(48, 56)
                        isBlocked = false
                    } else {
                        if (r.responses!![1].endsWith("6283")) {
                            status = ""
                            startTime = ""
                            endTime = ""
                            isBlocked = true
                        } else {
                            status = ""
                            startTime = ""
                            endTime = ""
                            isBlocked = false
                        }
                    }
                    if (r.responses!![2].length >= 8) {
                        // The raw 8-hex-digit value is shown with no offset. toInt() keeps only
                        // the low 32 bits, so values of 0x80000000 or more print as negative.
                        balance = String.format("%d", r.responses!![2].substring(0, 8).toLong(16).toInt())
                    } else {
                        balance = ""
                    }
                    cardNumber = ""
                    logicCardNo = ""
                }
                SeConstants.LNT_AID -> {
                    // The number comes from the second response and the balance from the fourth;
                    // neither response is length-checked.
                    cardNumber = r.responses!![1].substring(16, 32)
                    balance = r.responses!![3].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.LNT_MOT_AID,SeConstants.SUZHOU_MOT_AID,SeConstants.DL_AID,
                 SeConstants.XM_MOT_AID,SeConstants.TZ_2in1_MOT_AID-> {
                    // The command list for these aids has only two entries, so the number comes
                    // from responses[0]: the 19 characters at offsets 21-40.
                    cardNumber = r.responses!![0].substring(21, 40)
                    // Example: 000003E8 gives "1000". toInt(16) throws NumberFormatException for
                    // an 8-digit value above 7FFFFFFF, and a response shorter than 8 characters
                    // throws too.
                    balance = r.responses!![1].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                // Same offsets as the group above; the XAHZ, JLIN, HAINAN and SJZ branches below
                // repeat this parsing exactly.
                SeConstants.GXGM_AID,SeConstants.HN_AID -> {
                    cardNumber = r.responses!![0].substring(21, 40)
                    balance = r.responses!![1].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.HRB_MOT_AID -> {
                    // Shares its two-command list with the group above, but takes only the 12
                    // characters at offsets 28-40 as the number.
                    cardNumber = r.responses!![0].substring(28, 40)
                    balance = r.responses!![1].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.WH_AID -> {
                    // The number is the first 10 characters of the first response, and the balance
                    // comes from responses[3], the answer to the last of four commands.
                    cardNumber = r.responses!![0].substring(0, 10)
                    balance = r.responses!![3].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.BJ_AID -> {
                    // Both dates come from responses[4]: 16 characters split into two 8-character
                    // halves.
                    startTime = r.responses!![4].substring(0, 8)
                    endTime = r.responses!![4].substring(8, 16)
                    // balance is the difference of two counters read from the card
                    val used = r.responses!![5].substring(0, 8).toLong(16)
                            .let { if (it < 0) 0L else it }
                    val total = r.responses!![7].substring(0, 8).toLong(16)
                    // Example: a total of 00002710 (10000) minus a used value of 000003E8 (1000)
                    // gives "9000". If used exceeds total, the printed balance is negative.
                    balance = String.format("%d", total - used)
                    cardNumber = ""
                    logicCardNo = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.HEFEI_AID -> {
                    // The number is the 8 characters at offsets 32-40 of responses[1], and the
                    // balance comes from the third response.
                    cardNumber = r.responses!![1].substring(32, 40)
                    balance = r.responses!![2].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.ZZ_AID -> {
                    // The number is the 16 characters at offsets 24-40 of responses[1].
                    cardNumber = r.responses!![1].substring(24, 40)
                    balance = r.responses!![2].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.XM_AID -> {
                    // Here the number comes from responses[0] (16 characters at 40-56), while the
                    // balance is read from responses[2].
                    cardNumber = r.responses!![0].substring(40, 56)
                    balance = r.responses!![2].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.QDT_MOT_AID -> {
                    // The balance comes from responses[0] because its command is first in this
                    // aid's list; the number is the 12 characters at 28-40 of the fourth response.
                    balance = r.responses!![0].substring(0, 8).toInt(16).toString()
                    cardNumber = r.responses!![3].substring(28, 40)
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.NB_AID -> {
                    // A fixed "3154" prefix plus 16 sliced characters gives a 20-character number.
                    cardNumber = "3154" + r.responses!![1].substring(24, 40)
                    balance = r.responses!![2].substring(0, 8).toInt(16).toString()
                    logicCardNo = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.XAHZ_AID -> {
                    cardNumber = r.responses!![0].substring(21, 40)
                    logicCardNo = ""
                    balance = r.responses!![1].substring(0, 8).toInt(16).toString()
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.JLIN_AID -> {
                    cardNumber = r.responses!![0].substring(21, 40)
                    logicCardNo = ""
                    balance = r.responses!![1].substring(0, 8).toInt(16).toString()
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.HAINAN_AID -> {
                    cardNumber = r.responses!![0].substring(21, 40)
                    logicCardNo = ""
                    balance = r.responses!![1].substring(0, 8).toInt(16).toString()
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                SeConstants.SJZ_AID -> {
                    cardNumber = r.responses!![0].substring(21, 40)
                    logicCardNo = ""
                    balance = r.responses!![1].substring(0, 8).toInt(16).toString()
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
                else -> {
                    // Reached for aids that initCommands has no list for; no response is read,
                    // every field is empty and isBlocked is false.
                    cardNumber = ""
                    logicCardNo = ""
                    balance = ""
                    startTime = ""
                    endTime = ""
                    status = ""
                    isBlocked = false
                }
            }
            // aid is the operation's own property, so each card carries the applet it was read
            // from.
            SeCard(aid, cardNumber, logicCardNo, balance, startTime, endTime, status, isBlocked)
        }
    }

}
