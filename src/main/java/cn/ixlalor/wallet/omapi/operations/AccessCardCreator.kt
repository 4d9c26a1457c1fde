/*
 * Issues an access card by looping between a remote service and the NFC secure element. An initial
 * initApply returns APDU commands, which are run on a channel. Their results go back through
 * scriptApply for the next batch, until next_action equals "success". initData, registerListener
 * and setCompositeDisposable must all be called before start, since those lateinit fields are read
 * on the first request. currentChannel carries the channel from one round to the next. Every error
 * path closes all channels and reports through onFail.
 */
package cn.ixlalor.wallet.omapi.operations

import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.ApplyResult
import cn.ixlalor.wallet.api.beam.InitApplyBody
import cn.ixlalor.wallet.api.beam.ScriptApplyBody
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class AccessCardCreator {

    private lateinit var compositeDisposable: CompositeDisposable
    lateinit var listener: ExecutorListener
    lateinit var initBody: InitApplyBody
    private lateinit var currentRequestBody: ScriptApplyBody
    private lateinit var currentApduResult: ApplyResult
    private var currentChannel: INfcChannel? = null

    var stepCount = 0

    fun initData(initBody: InitApplyBody): AccessCardCreator {
        this.initBody = initBody
        return this
    }

    fun registerListener(listener: ExecutorListener): AccessCardCreator {
        this.listener = listener
        return this
    }

    fun setCompositeDisposable(compositeDisposable: CompositeDisposable): AccessCardCreator {
        this.compositeDisposable = compositeDisposable
        return this
    }

    fun start() {
        doInitRequest()
    }

    private fun doInitRequest() {
        // stepCount is reported before it is incremented, so the init request reports 0, the first
        // batch 1, the next script request 2, and so on, adding two per round.
        listener.onProgress(stepCount++)
        compositeDisposable.add(ApiModel.initApply(initBody).subscribe(
            Consumer {
                LogUtils.d("resp_code: " + it.resp_code)
                // Only resp_code "000000" continues the loop; any other code ends it with the code
                // and message joined by a colon.
                if (it.resp_code == "000000") {
                    // All channels are closed before the first command batch is run.
                    LocalService.getInstance().closeChannelAll()
                    currentApduResult = it
                    executeCommands()
                } else {

                    //error
                    listener.onFail(it.resp_code + ":" + it.resp_msg)
                    LocalService.getInstance().closeChannelAll()
                }

            },
            Consumer {
                LocalService.getInstance().closeChannelAll()
                listener.onFail("error:" + (it.message ?: "unKnow error"))
            }))
    }

    private fun requestScript() {
        listener.onProgress(stepCount++)
        compositeDisposable.add(
            ApiModel.scriptApply(currentRequestBody).subscribe(Consumer {
                if (it.resp_code == "000000") {
                    currentApduResult = it
                    // Any next_action other than "success" runs another batch, so the loop ends
                    // only on that value or on an error.
                    if (currentApduResult.resp_data.next_action != "success")
                        executeCommands()
                    else {
                        // onSuccess receives the value ResTool maps from the app_code given in
                        // initData, not anything from the response.
                        listener.onSuccess(ResTool.getMFAidByAppCode(initBody.app_code))
                        LocalService.getInstance().closeChannelAll()
                    }
                } else {
                    //error
                    listener.onFail(it.resp_code + ":" + it.resp_msg)
                    LocalService.getInstance().closeChannelAll()
                }
            }, Consumer {
                LocalService.getInstance().closeChannelAll()
                listener.onFail("error:" + (it.message ?: "unKnow error"))
            }))
    }

    private fun executeCommands() {
        listener.onProgress(stepCount++)
        // When executorApdu returns null, the let block is skipped, so no further request or
        // callback follows from this step.
        ApduExecutor(null).setCommand(currentApduResult.resp_data.commands)
            .executorApdu(currentChannel, false)
            ?.let {
                val disposable = it.subscribe({ resultList ->
                    // send the APDU results back to fetch the next script
                    currentChannel = LocalService.getInstance().getCurrentChannel()
                    // The next request reuses the serial number, session and next_action from the
                    // previous response, plus the APDU results.
                    currentRequestBody = ScriptApplyBody(
                        currentApduResult.resp_data.biz_serial_no,
                        currentApduResult.resp_data.session,
                        currentApduResult.resp_data.next_action, resultList
                    )
                    requestScript()
                }, {
                    LocalService.getInstance().closeChannelAll()
                    listener.onFail(it.message ?: "unKnow error")
                })
                // Adding the subscription to the shared CompositeDisposable lets the owner dispose
                // the whole loop at once.
                disposable?.let { compositeDisposable.add(it) }
            }

    }

    companion object {
        const val ACTION_DELETE = "delete"
        const val ACTION_ISSUE = "issue"
    }

    /**
     * onProgress gets the stepCount value before its increment, and onFail gets either
     * "code:message" or an error text.
     */
    interface ExecutorListener {
        fun onSuccess(instanceId: String)
        fun onFail(msg: String)
        fun onProgress(step: Int)
    }
}
