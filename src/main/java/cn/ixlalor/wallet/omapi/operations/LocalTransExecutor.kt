/*
 * Reads a card's recent transaction records over APDUs and turns the responses into Order lists
 * for a listener. Callers must call registerListener and setCompositeDisposable before start or
 * startForAidl, because both fields are lateinit. Each entry point builds an ordered Command list
 * for the instance id and runs it through ApduExecutor. On success it decodes the ResultList with
 * the decoder chosen by the same id. It reports through one of the ExecutorListener callbacks and
 * adds the subscription to the shared CompositeDisposable so the owner can dispose it.
 */
package cn.ixlalor.wallet.omapi.operations

import android.util.Log

import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.beam.Command
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.api.beam.ResultList
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.common.ApduFormater

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class LocalTransExecutor {

    /**
     * Log tag for the error consumers in the non-VFC branch of start and in startForAidl; the VFC
     * branch logs its success under a separate tag.
     */
    private var TAG: String = "LocalTransExecutor"

    /**
     * Set by registerListener; a callback that fires before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: ExecutorListener
    /**
     * Every subscription made by start and startForAidl is added here, so disposing the owner's
     * container cancels pending APDU work.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Returns this so setup can be chained, e.g.
     * LocalTransExecutor().registerListener(l).setCompositeDisposable(d).start(id).
     */
    fun registerListener(listener: ExecutorListener): LocalTransExecutor {
        this.listener = listener
        return this
    }

    fun setCompositeDisposable(compositeDisposable: CompositeDisposable): LocalTransExecutor {
        this.compositeDisposable = compositeDisposable
        return this
    }

    /**
     * Which success callback fires depends on the entry point: getVFCListSuccess for ids that
     * ResTool.isVfcAid accepts in start, otherwise getTransSuccess.
     */
    interface ExecutorListener {
        fun getTransSuccess(localList: List<Order>)

        fun getVFCListSuccess(localList: List<Order>)

        fun getTransFail()
    }

    /**
     * buildApduByInstanceId runs synchronously, so an unknown id throws IllegalArgumentException
     * here before any command is sent. If executorApdu returns null, nothing is subscribed and no
     * callback fires.
     */
    fun start(instanceId: String) {
        if (ResTool.isVfcAid(instanceId)) {
            ApduExecutor(instanceId)
                    .setCommand(buildApduByInstanceId(instanceId)).executorApdu(null,true)
                    ?.subscribe(Consumer {
                        // Decoding runs inside the success consumer. Every id accepted by
                        // buildApduByInstanceId is also listed in buildResultListByInstance.
                        listener.getVFCListSuccess(buildResultListByInstance(instanceId, it))
                        Log.i("devtrace", it.toString())
                    }, Consumer {
                        listener.getTransFail()
                    })?.let { compositeDisposable.add(it) }

        } else {
            ApduExecutor(instanceId).setCommand(buildApduByInstanceId(instanceId)).executorApdu(null,true)?.subscribe(
                    Consumer {
                        listener.getTransSuccess(buildResultListByInstance(instanceId, it))
                    },
                    Consumer {
                        Log.e(TAG,"apdu throwable: ${it.localizedMessage}")
                        listener.getTransFail()
                    })?.let { compositeDisposable.add(it) }
        }
    }

    /**
     * Always reports through getTransSuccess and decodes with the Aidl variant, which keeps
     * recharge records. Commands are built for any known id, but only SHT_MOC_AID can be decoded;
     * other ids throw inside the success consumer.
     */
    fun startForAidl(instanceId: String) {

        ApduExecutor(instanceId).setCommand(
                buildApduByInstanceId(instanceId)).executorApdu(null,true)?.subscribe(
                Consumer {
                    listener.getTransSuccess(buildResultListByInstanceForAidl(instanceId, it))
                },
                Consumer {
                    Log.e(TAG,"apdu throwable: ${it.localizedMessage}")
                    listener.getTransFail()
                })?.let { compositeDisposable.add(it) }

    }

    /**
     * Passes true so that SHT records of type 02 are returned as type 2 instead of being dropped.
     */
    private fun buildResultListByInstanceForAidl(instanceId: String, resultList: ResultList): List<Order> {
        when (instanceId) {
            SeConstants.SHT_MOC_AID -> return decodeSHTResult(resultList, true)
            else -> throw IllegalArgumentException("unknow instanceid $instanceId")
        }
    }

    /**
     * Each Command holds a regex for the expected response, the APDU as hex and an index. Decoders
     * use the index to skip setup responses. Commands starting 00A4 are ISO 7816-4 SELECT. 00B2 is
     * READ RECORD with the record number in P1, formatted by %02X, so i=10 gives "00B20AC400".
     * Record reads also accept status 6A83 as well as 9000.
     */
    private fun buildApduByInstanceId(instanceId: String): MutableList<Command> {
        var apdus: MutableList<Command> = mutableListOf()
        when (instanceId) {
            SeConstants.SHT_MOC_AID -> {
                // Three setup commands take indices 0–2, which is exactly what decodeSHTResult
                // skips.
                apdus.add(Command(".*(9000)$", "00A4040010A0000003330101020063485750415904", 0))
                apdus.add(Command(".*(9000)$", "00A40000023F01", 1))
                apdus.add(Command(".*(9000)$", "00A40000020018", 2))

                // 交易记录获取10条
                for (i in 1..10) {
                    val apdu = String.format("00B2%02X0400", i)
                    // i + 2 puts the ten reads at indices 3..12, after the setup commands.
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 2))
                }
            }
            SeConstants.BJ_MOT_AID -> {
                apdus.add(Command(".*(9000)$", "00A4000002ADFA", 0))

                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.SZT_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000021001", 0))

                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.BJ_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000021001", 0))

                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.WH_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000021001", 0))
                // A second setup command at index 1 shifts the reads to indices 2..11.
                // decodeStandardResult skips only index 0.
                apdus.add(Command(".*(9000)$", "0020000003123456", 1))

                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 1))
                }
            }
            SeConstants.LNT_AID -> {
                apdus.add(Command(".*(9000)$", "00A4000002ADF3", 0))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.LNT_2in1_AID -> {
                apdus.add(Command(".*(9000)$", "00A4000002ddf1", 0))
                // Indices run 0–1 for setup, 2..11 for the first ten reads, 12 for a further
                // SELECT, and 13..22 for ten more reads. The offsets keep every index unique.
                apdus.add(Command(".*(9000)$", "00A4000002adf3", 1))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 1))
                }
                apdus.add(Command(".*(9000)$", "00A4040010A0000006320101055800022058100000", 12))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 12))
                }
            }

            // These ids send no setup command, so the reads sit at indices 1..10 and the decoders
            // find nothing at index 0 to skip.
            SeConstants.LNT_MOT_AID, SeConstants.SUZHOU_MOT_AID, SeConstants.DL_AID, SeConstants.XM_MOT_AID -> {
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.HEFEI_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000023F01", 0))

                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.NB_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000023F01", 0))

                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }

                // A second pass with a different P2 reuses record numbers 1..10 at indices 11..20.
                for (i in 1..10) {
                    val apdu = String.format("00B2%02X8400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 10))
                }

            }
            SeConstants.ZZ_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000021001", 0))

                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }

                for (i in 1..10) {
                    val apdu = String.format("00B2%02X8400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 10))
                }

            }
            SeConstants.XM_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000023F01", 0))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.QDT_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000023F01", 0))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
                // This SELECT takes index 11, so the second set of reads lands at 12..21.
                apdus.add(Command(".*(9000)$", "00A4040010A00000063201010526600051494E4744", 11))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 11))
                }
            }
            SeConstants.TZ_2in1_MOC_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000023F01", 0))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
                apdus.add(Command(".*(9000)$", "00A4040010A00000063201010531805441495A484F", 11))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 11))
                }
            }
            SeConstants.HRB_AID -> {
                apdus.add(Command(".*(9000)$", "00A40000023F01", 0))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
                apdus.add(Command(".*(9000)$", "00A4040010A0000006320101051500484145524249", 11))
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i + 11))
                }
            }
            SeConstants.JLIN_AID -> {
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            SeConstants.SJZ_AID, SeConstants.HAINAN_AID,
            SeConstants.GXGM_AID, SeConstants.XAHZ_AID -> {
                for (i in 1..10) {
                    val apdu = String.format("00B2%02XC400", i)
                    apdus.add(Command(".*(9000|6A83)$", apdu, i))
                }
            }
            else -> {
                // Any id without a branch fails here, before a command is sent.
                throw IllegalArgumentException("unknow instanceid $instanceId")
            }
        }
        return apdus
    }

    /**
     * Picks the decoder by id. The set of ids matches buildApduByInstanceId, and anything else
     * throws IllegalArgumentException.
     */
    private fun buildResultListByInstance(instance: String, resultList: ResultList): List<Order> {
        when (instance) {
            SeConstants.SHT_MOC_AID -> return decodeSHTResult(resultList, false)
            SeConstants.LNT_AID, SeConstants.LNT_2in1_AID -> return decodeLNTResult(resultList)
            SeConstants.BJ_MOT_AID, SeConstants.BJ_AID,
            SeConstants.SZT_AID, SeConstants.WH_AID,
            SeConstants.SUZHOU_MOT_AID, SeConstants.LNT_MOT_AID, SeConstants.HEFEI_AID,
            SeConstants.QDT_AID,SeConstants.TZ_2in1_MOC_AID,
            SeConstants.ZZ_AID, SeConstants.DL_AID, SeConstants.NB_AID,
            SeConstants.HRB_AID,SeConstants.XM_MOT_AID, SeConstants.XM_AID -> return decodeStandardResult(resultList)
            SeConstants.JLIN_AID,
            SeConstants.SJZ_AID,
            SeConstants.GXGM_AID,
            SeConstants.XAHZ_AID,
            SeConstants.HAINAN_AID ->
                return decodeVFCResult(resultList)
            else -> {
                throw IllegalArgumentException("unknow instanceid $instance")
            }
        }
    }

    /**
     * Treats each response as a hex string. Characters 10..17 hold the amount, 18..19 the type,
     * and 32..45 the 14-character time. Records with a time of all zeros are dropped.
     */
    private fun decodeStandardResult(resultList: ResultList): MutableList<Order> {
        val ret = mutableListOf<Order>()
        for (orderCmd in resultList.results) {
            // 跳过第0条选择指令的响应
            if (orderCmd.index != 0) {
                // Only responses of 46 to 60 characters inclusive are parsed; shorter or longer
                // ones are skipped without error.
                if (orderCmd.result.length in 46..60 &&
                        orderCmd.result.substring(32..45) !=
                        String.format("%014d", 0)) {//过滤掉交易时间全为0的记录
                    var des: String
                    // Regex.matches needs the whole two characters to match. Types 10, 02 and 01
                    // are dropped, and 11, 09, 06, 05 and 0A become 0. Any other type is parsed in
                    // base 10 by des.toInt(), so "03" gives 3, while an unlisted type with a hex
                    // letter, such as "0B", throws NumberFormatException.
                    if (orderCmd.result.substring(18..19).matches(Regex("10|02|01"))) {
                        continue
                    } else if (orderCmd.result.substring(18..19).matches(Regex("11|09|06|05|0A"))) {
                        des = "0"
                    } else {
                        des = orderCmd.result.substring(18..19)
                    }
                    val datetime = orderCmd.result.substring(32..45)
                    val date = ApduFormater.formatDatetimeForTransaction(datetime)
                    // The eight hex digits are converted to a decimal string, e.g. "000003E8"
                    // gives "1000". Values above 7FFFFFFF do not fit Int.toInt(16) and throw.
                    val pay = orderCmd.result.substring(10..17)
                    val payNum = String.format("%d", pay.toInt(16))
                    // date!! throws NullPointerException if formatDatetimeForTransaction returns
                    // null.
                    ret.add(Order(des.toInt(), date!!, payNum))
                }
            }
        }
        return ret
    }

    /**
     * Skips indices 0–2, the setup responses. There is a minimum length of 46 but no upper bound.
     * Type 02 becomes 2 only when isNeedRechargeRecord is true (startForAidl) and is dropped when
     * it is false (start); 09 and 06 become 0.
     */
    private fun decodeSHTResult(resultList: ResultList, isNeedRechargeRecord: Boolean): MutableList<Order> {
        val ret = mutableListOf<Order>()
        for (orderCmd in resultList.results) {
            if (orderCmd.index != 0 && orderCmd.index != 1 && orderCmd.index != 2) {  // 跳过前3条选择指令的响应
                if (orderCmd.result.length >= 46 && orderCmd.result.substring(32..45) !=
                        String.format("%014d", 0)) {//过滤掉交易时间全为0的记录
                    var des: String
                    if (orderCmd.result.substring(18..19).matches(Regex("02"))) {
                        // 是否需要充值记录
                        if (isNeedRechargeRecord) {
                            des = "2"
                        } else {
                            continue
                        }
                    } else if (orderCmd.result.substring(18..19).matches(Regex("09|06"))) {
                        des = "0"
                    } else {
                        des = orderCmd.result.substring(18..19)
                    }
                    val datetime = orderCmd.result.substring(32..45)
                    val date = ApduFormater.formatDatetimeForTransaction(datetime)
                    val pay = orderCmd.result.substring(10..17)
                    val payNum = String.format("%d", pay.toInt(16))
                    ret.add(Order(des.toInt(), date!!, payNum))
                }

            }

        }
        return ret
    }

    /**
     * Used for both LNT ids. Only responses of exactly 50 characters are parsed. The time is the
     * 10 characters at 36..45, checked against "0000000000". Types 10, 02 and 01 are dropped, and
     * 09 and 06 become 0.
     */
    private fun decodeLNTResult(resultList: ResultList): MutableList<Order> {
        val ret = mutableListOf<Order>()
        for (orderCmd in resultList.results) {
            if (orderCmd.index != 0) {
                if (orderCmd.result.length == 50 &&
                        orderCmd.result.substring(36..45) != //过滤掉交易时间全为0的记录
                        String.format("%010d", 0)) {
                    var des: String
                    if (orderCmd.result.substring(18..19).matches(Regex("10|02|01"))) {
                        continue
                    } else if (orderCmd.result.substring(18..19).matches(Regex("09|06"))) {
                        des = "0"
                    } else {
                        des = orderCmd.result.substring(18..19)
                    }
                    val datetime = orderCmd.result.substring(36..45)
                    val date = ApduFormater.formatDatetimeForTransaction(datetime)
                    val pay = orderCmd.result.substring(10..17)
                    val payNum = String.format("%d", pay.toInt(16))
                    ret.add(Order(des.toInt(), date!!, payNum))
                }
            }
        }
        return ret
    }

    /**
     * Same layout as decodeLNTResult, but no type is dropped: 02 becomes 2, 09 becomes 0, and any
     * other type is parsed in base 10 as it stands.
     */
    private fun decodeVFCResult(resultList: ResultList): MutableList<Order> {
        val ret = mutableListOf<Order>()
        for (orderCmd in resultList.results) {
            if (orderCmd.index != 0) {
                if (orderCmd.result.length == 50 &&
                        orderCmd.result.substring(36..45) != //过滤掉交易时间全为0的记录
                        String.format("%010d", 0)) {
                    var des: String
                    if (orderCmd.result.substring(18..19).matches(Regex("02"))) {
                        des = "2"
                    } else if (orderCmd.result.substring(18..19).matches(Regex("09"))) {
                        des = "0"
                    } else {
                        des = orderCmd.result.substring(18..19)
                    }
                    val datetime = orderCmd.result.substring(36..45)
                    val date = ApduFormater.formatDatetimeForTransaction(datetime)
                    val pay = orderCmd.result.substring(10..17)
                    val payNum = String.format("%d", pay.toInt(16))
                    ret.add(Order(des.toInt(), date!!, payNum))
                }
            }
        }
        return ret
    }

}
