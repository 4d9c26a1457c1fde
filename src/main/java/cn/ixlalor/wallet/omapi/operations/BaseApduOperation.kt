/*
 * Template for one secure-element operation. A subclass supplies its command strings, says whether
 * it runs them itself, and turns the raw responses into its own result type. execute always builds
 * the commands first. It then uses either the subclass's own Observable or handlerCommandSimple,
 * which opens a channel on aid, sends each command in turn, closes the channel and emits the
 * collected response strings. resultFormat receives that Observable before the scheduling compose
 * is applied.
 */
package cn.ixlalor.wallet.omapi.operations

import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils
import cn.ixlalor.wallet.utils.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.NoSuchElementException

abstract class BaseApduOperation<T>(instanceId: String) {

    var aid: String = instanceId
    var responses = arrayListOf<String>()
    abstract fun resultFormat(observable: Observable<ArrayList<String>>): Observable<T>
    abstract fun isHandlerBySelf(): Boolean
    abstract fun initCommands(inputParam: String?): Array<String>
    abstract fun handlerCommandByOwner(inputParam: String? = null): Observable<ArrayList<String>>?
    private lateinit var commands: Array<String>
    fun execute(inputParam: String? = null): Observable<T> {

        LogUtils.d("BaseApduOperation", this::class.java.name)
        // initCommands runs on every call, even when the subclass handles the commands itself and
        // the array goes unused.
        commands = initCommands(inputParam)

        return if (isHandlerBySelf()) {
            // When isHandlerBySelf is true, handlerCommandByOwner must return non-null, or the !!
            // throws here before anything is subscribed.
            resultFormat(handlerCommandByOwner(inputParam)!!)
                    .compose(SchedulerUtils.ioToMain())
        } else {
            resultFormat(handlerCommandSimple(commands))
                    .compose(SchedulerUtils.ioToMain())
        }
    }

    private fun handlerCommandSimple(commands: Array<String>): Observable<ArrayList<String>> {
        return Observable.create<String> { t ->
            run {
                LogUtils.e("BaseApduOperation", "aid = " + aid)
                t.onNext(aid)
            }
        }.map { t: String? ->
            run {
                LogUtils.e("BaseApduOperation", "it 1 = " + t)
                LocalService.getInstance().selectChannel(t!!)
            }
        }.map { t: INfcChannel? ->
            run {
                LogUtils.e("BaseApduOperation", "it 2 = " + t)
                var channel: INfcChannel? = t
                for (com in commands) {
                    if (com.toUpperCase().startsWith(SeConstants.AID_FOR_APDULIST_PREFIX)) {
                        LogUtils.d("BaseApduOperation 1 command: " + com)
                        LocalService.getInstance().closeChannelAll()
                        // The two characters after the prefix are skipped, and everything after
                        // them is used as the AID with no length limit.
                        val newAid = com.substring(SeConstants.AID_FOR_APDULIST_PREFIX.length + 2)
                        var response = "6A82"
                        try {
                            channel = LocalService.getInstance().selectChannel(newAid)
                            response = channel!!.getResponse()
                        } catch (e: NoSuchElementException) {
                            channel = null
                        }

                        responses.add(response)

                    } else {

                        // With no channel, transmit is not called and nothing is recorded, so the
                        // list can be shorter than the command array. Select commands, by
                        // contrast, always add an entry.
                        var rs: String? = channel?.transmit(com)
                        LogUtils.d("BaseApduOperation 2 command: " + com + " ====> " + rs)
                        rs?.apply { responses.add(this) }

                    }
                }
                // Only the last channel in use is closed here. Earlier ones were already closed by
                // closeChannelAll when a select ran.
                channel?.close()
                return@map responses
            }
        }.compose(SchedulerUtils.ioToMain())
    }

}
