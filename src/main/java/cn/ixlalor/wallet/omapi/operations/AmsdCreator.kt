/*
 * Creates the AMSD through repeated createAmsd calls. Each response carries commands plus
 * next_step and session. The commands run on an NFC channel, and their results are sent back until
 * next_step is "EOF". registerListener and setCompositeDisposable must be called before start.
 * currentRequestBody and currentChannel are carried between rounds. Failures close all channels
 * and reach onFail.
 */
package cn.ixlalor.wallet.omapi.operations

import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.RequestTSMBody
import cn.ixlalor.wallet.api.beam.TSMCommandList
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class AmsdCreator {

    private lateinit var compositeDisposable: CompositeDisposable
    lateinit var listener: CreatorListener
    private var currentRequestBody: RequestTSMBody? = null
    private lateinit var currentApduResult: TSMCommandList
    private var currentChannel: INfcChannel? = null

    fun registerListener(listener: CreatorListener): AmsdCreator {
        this.listener = listener
        return this
    }

    fun setCompositeDisposable(compositeDisposable: CompositeDisposable): AmsdCreator {
        this.compositeDisposable = compositeDisposable
        return this
    }

    fun start() {
        doCreateAmsd()
    }

    private fun doCreateAmsd() {
        // Progress here carries only an empty string, with no step count.
        listener.onProgress("")

        // Only the first call builds a default body; later calls keep the body that
        // executeCommands built from the last response.
        if (currentRequestBody == null) {
            currentRequestBody = RequestTSMBody()
        }

        val disposable = ApiModel.createAmsd(currentRequestBody!!).subscribe(Consumer {
            // The response is stored before resp_code is checked, so it is replaced even when the
            // server reports an error.
            currentApduResult = it
            if (it.resp_code == "000000") {
                LogUtils.d(
                    "createAmsd-start------------------------------------next-step:${currentApduResult.next_step},resp_msg:${currentApduResult.resp_msg}"
                )

                // onSuccess needs the exact message, next_step "EOF" and code "000000" together. A
                // response with "EOF" but another message ends the loop with neither callback.
                if (currentApduResult.resp_msg == "success and end." &&
                    currentApduResult.next_step == "EOF" &&
                    currentApduResult.resp_code == "000000"
                ) {
                    listener.onSuccess()
                }

                // Any next_step other than "EOF" runs the returned commands, which calls back into
                // doCreateAmsd.
                if (currentApduResult.next_step != "EOF") {
                    executeCommands()
                }
            } else {
                LocalService.getInstance().closeChannelAll()
                LogUtils.d(
                    "createAmsd-Error--------------resp_code:${it.resp_code},resp_msg:${it.resp_msg}"
                )
                // Server errors are reported as code and message joined by a dash.
                listener.onFail(it.resp_code + "-" + it.resp_msg)
            }
        }, Consumer {
            LocalService.getInstance().closeChannelAll()
             listener.onFail(it.message ?: "unKnow error")
            LogUtils.d("createAmsd-Fail--------------msg:${it.message}")
        })
        compositeDisposable.add(disposable)

    }

    private fun executeCommands() {
        listener.onProgress("")
        // If executorApdu returns null, nothing is subscribed, and this round produces no further
        // request or callback.
        ApduExecutor(null).setCommand(currentApduResult.commands).executorApdu(
            currentChannel,
            false
        )?.let {
            val disposable = it.subscribe(
                { resultList ->
                    // send the APDU results back to continue creating the AMSD
                    currentChannel = LocalService.getInstance().getCurrentChannel()
                    // The next body carries next_step, session and the APDU results from this
                    // round, with the two middle arguments null.
                    currentRequestBody = RequestTSMBody(
                        currentApduResult.next_step,
                        currentApduResult.session,
                        null,
                        null,
                        resultList
                    )
                    doCreateAmsd()
                },
                {
                    LocalService.getInstance().closeChannelAll()
                    listener.onFail(it.message ?: "unKnow error")
                })
            disposable?.let { compositeDisposable.add(it) }
        }
    }

    /**
     * onProgress receives an empty string at both call sites in this class.
     */
    interface CreatorListener {
        fun onSuccess()
        fun onFail(msg: String)
        fun onProgress(step: String)
    }
}
