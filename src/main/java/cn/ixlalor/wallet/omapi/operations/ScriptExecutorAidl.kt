/*
 * Runs the init, execute and request-next loop through ApiModel's partnerId-scoped calls, taking
 * the init body as a plain string map. A "0000" reply carries a command batch and a next_step;
 * each batch runs through ApduExecutor, and its results plus next_step and session go back through
 * requestScriptAidl until next_step is "EOF". currentApduResult, currentRequestBody and
 * currentChannel are overwritten at every step and link one step to the next.
 */
package cn.ixlalor.wallet.omapi.operations

import cn.ixlalor.wallet.aidl.ResultCodeConstant
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.ApduResult
import cn.ixlalor.wallet.api.beam.RequestScriptBody
import cn.ixlalor.wallet.api.beam.ResultList
import cn.ixlalor.wallet.omapi.base.INfcChannel
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils

import com.google.gson.JsonParser

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Same script loop as ScriptExecutor, but requests carry partnerId, and failures are reported as an
 * error code plus message rather than one prefixed string. initData, registerListener and
 * setCompositeDisposable must all be called before start, or the lateinit fields throw.
 */
class ScriptExecutorAidl{

    /**
     * Latest server reply; executeCommands reads its commands, and its next_step and session seed
     * the next request.
     */
    private lateinit var currentApduResult: ApduResult

    /**
     * Rebuilt from each batch's results just before requestScript reads it.
     */
    private lateinit var currentRequestBody: RequestScriptBody

    /**
     * Every request and batch subscription is added here, so disposing it stops the loop wherever
     * it is.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Sent as given with partnerId; only its app_code entry is read here.
     */
    lateinit var initBody: Map<String, String>
    lateinit var partnerId: String

    /**
     * Null for the first batch; afterwards copied from LocalService so later batches use the same
     * channel.
     */
    private var currentChannel: INfcChannel? = null

    private var appCode = ""

    lateinit var listener: ExecutorListener

    fun initData(partnerId: String, initBody: Map<String, String>): ScriptExecutorAidl {
        this.initBody = initBody
        this.partnerId = partnerId
        // A missing key gives null, and null.toString() yields the text "null", so appCode becomes
        // "null" rather than staying empty.
        appCode = initBody.get("app_code").toString()
        return this
    }

    fun registerListener(listener: ExecutorListener): ScriptExecutorAidl {
        this.listener = listener
        return this
    }

    fun setCompositeDisposable(compositeDisposable: CompositeDisposable): ScriptExecutorAidl {
        this.compositeDisposable = compositeDisposable
        return this
    }

    fun start() {
        doInitRequest()
    }

    private fun doInitRequest() {

        listener.onProgress("")

        compositeDisposable.add(ApiModel.initRequestAidl(partnerId, initBody)
            .subscribe(object: Consumer<ApduResult>{
                override fun accept(result: ApduResult) {
                    LogUtils.d("-----------doInitRequest--------------"+result+".resp_code")
                    // Only "0000" proceeds; any other code is reported as a failure.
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
                        // Takes the error code from a "code" field in resp_msg JSON and always
                        // passes resp_msg as the message: {"code":"E12"} gives onFail("E12",
                        // resp_msg). Non-JSON text or a missing code throws and falls back to
                        // resp_code, e.g. onFail("9001", resp_msg).
                        try {
                            val jsonObject = JsonParser().parse(result.resp_msg)
                            val code = (jsonObject.asJsonObject)["code"].asString

                            listener.onFail(code, result.resp_msg)
                        } catch (e: Exception) {
                            listener.onFail(result.resp_code, result.resp_msg)
                        }
                    }
                }
            }, object: Consumer<Throwable>{
                // Errors from the call itself close all channels and report
                // ResultCodeConstant.FAILED as text, with the throwable's message or a fixed
                // fallback.
                override fun accept(e: Throwable) {
                    LocalService.getInstance().closeChannelAll()
                    listener.onFail(ResultCodeConstant.FAILED.toString(), e.message?: "unKnow error")
                }
            }))
    }

    /**
     * Its reply is handled like the init reply, so this and executeCommands alternate until "EOF"
     * or a failure.
     */
    private fun requestScript() {
        listener.onProgress("")
        compositeDisposable.add(ApiModel.requestScriptAidl(partnerId, currentRequestBody)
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

                            listener.onFail(code, result.resp_msg)
                        } catch (e: Exception) {
                            listener.onFail(result.resp_code, result.resp_msg)
                        }
                        // Runs after the failure has been reported by either path.
                        LocalService.getInstance().closeChannelAll()
                    }
                }
            }, object: Consumer<Throwable>{
                override fun accept(e: Throwable) {
                    LocalService.getInstance().closeChannelAll()
                    listener.onFail(ResultCodeConstant.FAILED.toString(), e.message?: "unKnow error")
                }
            }))

    }

    private fun executeCommands() {
        listener.onProgress("")
        // A new ApduExecutor is built per batch from the current reply's commands and run on
        // currentChannel.
        val observable = ApduExecutor(null)
            .setAppCodeForScript(appCode)
            .setCommand(currentApduResult.resp_data.commands)
            .executorApdu(currentChannel, false)

        // If executorApdu returns null, nothing is subscribed and the listener hears nothing more
        // for this batch.
        observable?.subscribe(object: Consumer<ResultList>{
            override fun accept(list: ResultList) {
                // Read before requestScript so the next batch reuses the channel LocalService now
                // reports as current.
                currentChannel = LocalService.getInstance().getCurrentChannel()
                currentRequestBody = RequestScriptBody(list, currentApduResult.resp_data.next_step, currentApduResult.resp_data.session)
                requestScript()
            }
        }, object: Consumer<Throwable>{
            override fun accept(e: Throwable) {
                LocalService.getInstance().closeChannelAll()
                listener.onFail(ResultCodeConstant.FAILED.toString(), e.message?: "unKnow error")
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

        /**
         * errCode is the server's code field, resp_code, or FAILED as text; msg is resp_msg or the
         * throwable's message.
         */
        fun onFail(errCode: String, msg: String)
    }

}
