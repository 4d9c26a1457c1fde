/*
 * Runs a list of command strings against secure-element channels and collects one CommandResult
 * per processed command, holding its checker, text, index and response. The setters supply the
 * commands and an optional app code. executorApdu then wraps the whole run in a single mapped
 * Observable that starts from the given channel or one opened for aid. It switches channels on
 * prefixed select commands and sends all other commands with transmit. Nothing is sent until the
 * caller subscribes.
 */
package cn.ixlalor.wallet.omapi.operations

import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.beam.Command
import cn.ixlalor.wallet.api.beam.CommandResult
import cn.ixlalor.wallet.api.beam.ResultList
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.NoSuchElementException
import java.util.regex.Pattern

class ApduExecutor(instanceId: String?) {
    /**
     * lateinit: setCommand must run before the returned Observable is subscribed, or reading this
     * throws.
     */
    lateinit var commands: List<Command>
    var aid: String? = instanceId
    var appCodeForScript: String = ""

    fun setCommand(commands: List<Command>): ApduExecutor {
        this.commands = commands
        return this
    }

    fun setAppCodeForScript(appCode: String): ApduExecutor {
        appCodeForScript = appCode
        return this
    }

    /**
     * A given ichannel takes precedence over aid. If both are null, the run starts with no
     * channel, and every non-select command gets the fallback response until a select succeeds.
     * closeSelf closes only the channel in use at the end.
     */
    fun executorApdu(ichannel: INfcChannel?, closeSelf: Boolean): Observable<ResultList>? {
        return Observable.create<List<Command>> { t ->
            run {
                t.onNext(commands)
            }
        }.map { t: List<Command> ->
            run {
                var channel: INfcChannel? = if (ichannel == null && aid != null) LocalService.getInstance().selectChannel(aid!!) else ichannel

                var responses = arrayListOf<CommandResult>()
                for (com in t) {
                    // A prefixed command is a select. All channels are closed and the AID after
                    // the prefix plus two more characters, of the length those two give, is opened.
                    // Its select response is recorded, or "6A82" if no such element exists.
                    if (com.command.toUpperCase().startsWith(SeConstants.AID_FOR_APDULIST_PREFIX)) {
                        LocalService.getInstance().closeChannelAll()
                        // Example: if the two characters after the prefix are "05", they read as
                        // hex 5, and times 2 gives 10 characters of AID taken after them.
                        val aidLength = com.command.substring(SeConstants.AID_FOR_APDULIST_PREFIX.length, SeConstants.AID_FOR_APDULIST_PREFIX.length + 2).toInt(16) * 2
                        val newAid = com.command.substring(SeConstants.AID_FOR_APDULIST_PREFIX.length + 2).take(aidLength)
                        var response = "6A82"
                        try {
                            channel = LocalService.getInstance().selectChannel(newAid)
                            response = channel!!.getResponse()
                        } catch (e: NoSuchElementException) {
                            channel = null
                        }

                        responses.add(CommandResult(com.checker, com.command, com.index, response))
                    } else {
                        var rs = channel?.transmit(com.command) ?: "6A82"//无响应时返回错误码6A82
                        responses.add(CommandResult(com.checker, com.command, com.index, rs))

                        LogUtils.d("command:" + com.command + "--------repsonse:" + rs)
                        // Checks apply only when the app code set here is the one for SHT_MOC_AID
                        // and the command has a non-empty checker. Otherwise every response is
                        // recorded unchecked.
                        if (appCodeForScript == ResTool.getAppCodeByInstanceId(SeConstants.SHT_MOC_AID) && com.checker.isNotEmpty()) {
                            if (com.command == "80CA7F2100") {
                                // Six characters from offset 78 are compared with a fixed value. A
                                // shorter response yields a shorter string, so the comparison
                                // fails and the resends follow.
                                val casdCer = rs.drop(78).take(6)
                                if (casdCer != "950182") {
                                    // Resends the command up to two times. On the first match, the
                                    // last recorded result is replaced. If neither resend matches,
                                    // the first response stays recorded, but rs keeps the last
                                    // resend for the checker test below.
                                    for (j in 0..1) {
                                        rs = channel?.transmit(com.command) ?: "6A82"//无响应时返回错误码6A82
                                        val casdCer_test = rs.drop(78).take(6)
                                        LogUtils.d("command 111:" + com.command + "--------casdCer:" + casdCer_test)
                                        if (casdCer_test == "950182") {
                                            responses.removeAt(responses.size - 1)
                                            responses.add(CommandResult(com.checker, com.command, com.index, rs))
                                            break
                                        }
                                        LogUtils.d("command 222:" + com.command + "--------repsonse:" + rs)
                                    }
                                }
                            }

                            // Pattern.matches needs the whole response to match the checker. A
                            // mismatch ends the loop, so later commands are neither sent nor
                            // recorded.
                            if (!Pattern.matches(com.checker, rs)) {
                                LogUtils.d("command write se failed: " + com.index)
                                break
                            }
                        }
                    }
                }
                if (closeSelf) {
                    channel?.close()
                }
                return@map ResultList(responses)
            }
        }.compose(SchedulerUtils.ioToMain())
    }


}
