/*
 * Drives a multi-round unlock exchange with a remote service. Each reply either ends the exchange
 * or carries commands. Those commands are run on the secure element through ApduExecutor, and
 * their results, together with the reply's next step and session, form the next request.
 * doUnLockAmsd and executeCommands call each other from their subscriptions, and the channel, last
 * reply and next request body are kept in fields between rounds. registerListener and
 * setCompositeDisposable must be called before start, because both fields are lateinit and are
 * read on the first round. Every failure closes all channels and is reported through onFail.
 */
package cn.ixlalor.wallet.omapi.operations

import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.RequestUnLockTSMBody
import cn.ixlalor.wallet.api.beam.TSMCommandList
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.disposables.CompositeDisposable

class AmsdUnLock {
    /**
     * Last reply from the service. executeCommands reads its commands, next_step and session, so
     * this must be assigned before that call runs.
     */
    private lateinit var currentApduResult: TSMCommandList
    private var currentChannel: INfcChannel? = null
    /**
     * Null only before the first round. After each command batch it is replaced with the results
     * to send back.
     */
    private var currentRequestBody: RequestUnLockTSMBody? = null
    private lateinit var compositeDisposable: CompositeDisposable
    lateinit var listener: CreatorListener


    interface CreatorListener {
        fun onProgress(step: String)
        fun onSuccess()
        fun onFail(msg: String)
    }

    fun registerListener(listener: CreatorListener): AmsdUnLock {
        this.listener = listener
        return this
    }

    fun setCompositeDisposable(compositeDisposable: CompositeDisposable): AmsdUnLock {
        this.compositeDisposable = compositeDisposable
        return this
    }

    fun start() {

        doUnLockAmsd()
    }

    private fun doUnLockAmsd() {
        listener.onProgress("")

        // The first round sends an empty body. Later rounds reuse the body built in
        // executeCommands.
        if (currentRequestBody == null)
            currentRequestBody = RequestUnLockTSMBody()

        var disposable = ApiModel
                .unlockAmsd(currentRequestBody!!)
                .subscribe({
                    currentApduResult = it
                    if (it.resp_code == "000000") {
                        LogUtils.d("createAmsd-start------------------------------------next-step:${currentApduResult.next_step},resp_msg:${currentApduResult.resp_msg}")
                        // onSuccess needs both this exact message text and next_step "EOF". Any
                        // next_step other than "EOF" starts another command round instead.
                        if (currentApduResult.resp_msg == "success and end.") {
                            if (currentApduResult.next_step == "EOF" && currentApduResult.resp_code == "000000") {
                                listener.onSuccess()

                            }
                        }
                        if (currentApduResult.next_step != "EOF") {
                            executeCommands()
                        }
                    } else {
                        // A non-matching resp_code ends the exchange. All channels are closed so
                        // none stays open, then the code and message are joined with a dash for
                        // the listener.
                        LocalService.getInstance().closeChannelAll()
                        LogUtils.d("createAmsd-Error--------------resp_code:${it.resp_code},resp_msg:${it.resp_msg}")
                        listener.onFail("${it.resp_code}-${it.resp_msg}")
                    }
                },
                        {
                            LocalService.getInstance().closeChannelAll()
                            listener.onFail(it.message ?: "unKnow error")
                            LogUtils.d("createAmsd-Fail--------------msg:${it.message}")
                        })

        compositeDisposable.add(disposable)
    }


    private fun executeCommands() {
        listener.onProgress("")

        // No instance id is passed and, on the first round, no channel either. Commands therefore
        // reach a channel only after a prefixed select command in the batch opens one. closeSelf
        // is false, so that channel stays open and is read back from LocalService for the next
        // round.
        ApduExecutor(null)
                .setCommand(currentApduResult.commands)
                .executorApdu(currentChannel, false)
                ?.subscribe({ t -> run {

                    currentChannel = LocalService.getInstance().getCurrentChannel()
                    currentRequestBody = RequestUnLockTSMBody(currentApduResult.next_step,
                            currentApduResult.session,
                            command_results = t)
                    doUnLockAmsd()
                } }, { t: Throwable? -> run {
                    LocalService.getInstance().closeChannelAll()
                    listener.onFail(t?.message ?: "unKnow error")
                }

                })
                ?.let { compositeDisposable.add(it) }

    }

}
