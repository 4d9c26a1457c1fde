/*
 * Drives a server-guided script against a secure element: an init request fetches the first batch
 * of APDU commands, each batch runs through ApduExecutor, and its results are posted back to fetch
 * the next batch until the server's next step is "EOF". The three builder setters must all run
 * before start, because doInitRequest, requestScript and executeCommands read the lateinit fields
 * they fill. Each reply replaces currentApduResult, whose next_step and session are carried into
 * the following request. Channels are closed on success and on every failure except a non-"0000"
 * init reply.
 */
package cn.ixlalor.wallet.omapi.operations

import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.ApduResult
import cn.ixlalor.wallet.api.beam.InitRequestBody
import cn.ixlalor.wallet.api.beam.RequestScriptBody
import cn.ixlalor.wallet.api.beam.ResultList
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils

import com.google.gson.JsonParser

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ScriptExecutor{

    /**
     * Latest server reply; its commands feed executeCommands, and its next_step and session go
     * into the next RequestScriptBody.
     */
    private lateinit var currentApduResult: ApduResult

    /**
     * Rebuilt from each batch's results just before requestScript reads it.
     */
    private lateinit var currentRequestBody: RequestScriptBody

    /**
     * Supplied by the caller; every request and batch subscription is added to it, so disposing it
     * stops the loop at whichever step is pending.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    lateinit var initBody: InitRequestBody

    /**
     * Null for the first batch; after each batch it is taken from LocalService so later batches
     * run on that channel.
     */
    private var currentChannel: INfcChannel? = null

    /**
     * Passed to ApduExecutor for every batch; empty until initData runs.
     */
    private var appCode = ""

    lateinit var listener: ExecutorListener

    fun initData(initBody: InitRequestBody): ScriptExecutor {
        this.initBody = initBody
        this.appCode = initBody.app_code
        return this
    }

    fun registerListener(listener: ExecutorListener): ScriptExecutor {
        this.listener = listener
        return this
    }

    fun setCompositeDisposable(compositeDisposable: CompositeDisposable): ScriptExecutor {
        this.compositeDisposable = compositeDisposable
        return this
    }

    /**
     * The outcome is reported only through the listener, never returned.
     */
    fun start() {
        doInitRequest()
    }

    private fun doInitRequest() {

        listener.onProgress("")

        compositeDisposable.add(ApiModel.initRequest(initBody)
            .subscribe(object: Consumer<ApduResult>{
                override fun accept(result: ApduResult) {
                    LogUtils.d("-----------doInitRequest--------------"+result+".resp_code")
                    // Only "0000" counts as success; any other code goes to the error branch.
                    if (result.resp_code == "0000") {
                        currentApduResult = result
                        // "EOF" as next step means the script has no more commands to run
                        if (currentApduResult.resp_data.next_step != "EOF") {
                            executeCommands()
                        } else {
                            listener.onSuccess()
                            LocalService.getInstance().closeChannelAll()
                        }
                    } else {
                        // Reads a "code" field from resp_msg as JSON: {"code":"E12"} gives
                        // onFail("02-E12"). If resp_msg is not a JSON object or lacks code, the
                        // lookup throws and resp_code is used, so "9001" gives "01-9001".
                        try {
                            val jsonObject = JsonParser().parse(result.resp_msg)
                            val code = (jsonObject.asJsonObject)["code"].asString

                            listener.onFail("02-" + code)
                        } catch (e: Exception) {
                            listener.onFail("01-" + result.resp_code)
                        }
                    }
                }
            }, object: Consumer<Throwable>{
                // Errors from the call itself close all channels, then report the message or a
                // fixed fallback when it is null.
                override fun accept(e: Throwable) {
                    LocalService.getInstance().closeChannelAll()
                    listener.onFail(e.message?: "unKnow error")
                }
            }))
    }

    /**
     * Handles its reply like the init reply, so executeCommands and requestScript call each other
     * until "EOF" or a failure.
     */
    private fun requestScript() {
        listener.onProgress("")
        compositeDisposable.add(ApiModel.requestScript(currentRequestBody)
            .subscribe(object: Consumer<ApduResult>{
                override fun accept(result: ApduResult) {
                    if (result.resp_code == "0000") {
                        currentApduResult = result
                        if (currentApduResult.resp_data.next_step != "EOF") {
                            executeCommands()
                        } else {
                            listener.onSuccess()
                            LocalService.getInstance().closeChannelAll()
                        }
                    } else {
                        try {
                            val jsonObject = JsonParser().parse(result.resp_msg)
                            val code = (jsonObject.asJsonObject)["code"].asString

                            listener.onFail("02-" + code)
                        } catch (e: Exception) {
                            listener.onFail("01-" + result.resp_code)
                        }
                        // Runs after either prefix of failure has been reported.
                        LocalService.getInstance().closeChannelAll()
                    }
                }
            }, object: Consumer<Throwable>{
                override fun accept(e: Throwable) {
                    LocalService.getInstance().closeChannelAll()
                    listener.onFail(e.message?: "unKnow error")
                }
            }))

    }

    private fun executeCommands() {
        listener.onProgress("")
        // A new ApduExecutor is built for each batch from the current reply's commands.
        val observable = ApduExecutor(null)
            .setAppCodeForScript(appCode)
            .setCommand(currentApduResult.resp_data.commands)
            .executorApdu(currentChannel, false)

        // If executorApdu returns null, nothing is subscribed and no callback reaches the listener
        // for this batch.
        observable?.subscribe(object: Consumer<ResultList>{
            override fun accept(list: ResultList) {
                // Must be read before requestScript so the next batch reuses the channel
                // LocalService reports as current.
                currentChannel = LocalService.getInstance().getCurrentChannel()
                currentRequestBody = RequestScriptBody(list, currentApduResult.resp_data.next_step, currentApduResult.resp_data.session)
                requestScript()
            }
        }, object: Consumer<Throwable>{
            override fun accept(e: Throwable) {
                LocalService.getInstance().closeChannelAll()
                listener.onFail(e.message?: "unKnow error")
            }
        }
        )?.let { compositeDisposable.add(it) }
    }

    /**
     * onProgress always gets an empty step, once before each request or batch; a run then ends in
     * onSuccess or onFail.
     */
    interface ExecutorListener{

        fun onProgress(step: String)

        fun onSuccess()

        fun onFail(msg: String)
    }

}
