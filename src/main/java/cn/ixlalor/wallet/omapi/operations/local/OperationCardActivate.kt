/*
 * Makes one card the default by sending an activate command for it on a channel opened to aid. If
 * Constants.defaultCard records a different card, a deactivate command for that card is sent
 * first. isHandlerBySelf returns true, and handlerCommandByOwner does the channel work: it selects
 * the channel, transmits, updates the shared default-card fields in Constants and adds the
 * response to responses before closing the channel. resultFormat then wraps that list in an
 * OperationResult. initCommands builds only the activate command, without the cancel step.
 */
package cn.ixlalor.wallet.omapi.operations.local

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.omapi.common.ValueUtil
import cn.ixlalor.wallet.omapi.operations.BaseApduOperation
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

/**
 * @use activate only one card as the default card,
 * cancelling the current default card first
 *
 * activate : 80 f0 01 01 [ 4f [ len value ] ]
 */

class OperationCardActivate(instanceId: String): BaseApduOperation<OperationResult>(instanceId){

    override fun initCommands(inputParam: String?): Array<String> {
        return arrayOf<String>(
                "80F00101"+ValueUtil.toLV("4F" + ValueUtil.toLV(inputParam))
        )
    }

    /**
     * Passes the response list through unchanged, with no status check, so readers of the result
     * must inspect responses themselves.
     */
    override fun resultFormat(observable: Observable<ArrayList<String>>): Observable<OperationResult> {
        return observable.map {
            val operationResult = OperationResult(aid)
            operationResult.responses = it
            operationResult
        }
    }

    /**
     * Emits aid, opens a channel to it through LocalService, then runs the cancel-and-activate
     * sequence on that one channel.
     */
    override fun handlerCommandByOwner(inputParam: String?): Observable<ArrayList<String>> {
        return Observable.create(ObservableOnSubscribe<String> {
            it.onNext(aid)
        }).map {
            LocalService.getInstance().selectChannel(it)
        }.map{
            var channel = it
            // Activating the card that is already the default skips the cancel. An empty
            // defaultCard also skips it.
            if(Constants.defaultCard.length>0 &&Constants.defaultCard!=inputParam){ //需要取消默认卡
                LogUtils.e("----1----response--cancel default card----"+Constants.defaultCard)
                val cancelDefaultCardCmd = "80F00100"+ValueUtil.toLV("4F" + ValueUtil.toLV(Constants.defaultCard))
                LogUtils.e("----2----response--cancel default card----$cancelDefaultCardCmd")
                var response = channel!!.transmit(cancelDefaultCardCmd)
                LogUtils.e("----3---response--cancel default card----$response")
                // A failed cancel is only logged, and the activate command is still sent. The bus
                // or Mifare slot that gets cleared is chosen by classifying the cancelled card.
                if(response.endsWith("9000")){
                    // A result of 0 from isBusOrMifare clears defaultBusCard, and any other value
                    // clears defaultMifareCard.
                    if(CommonUtils.isBusOrMifare(Constants.defaultCard)==0){
                        Constants.defaultBusCard=""
                    }else{
                        Constants.defaultMifareCard=""
                    }
                    Constants.defaultCard = ""
                }else{
                    LogUtils.e("cancel default card failed")
                }
            }

            // This is the same bytes initCommands builds: P2 01 activates, while the cancel above
            // uses P2 00.
            val cmd = "80F00101"+ValueUtil.toLV("4F" + ValueUtil.toLV(inputParam))
            LogUtils.e("-------response---1---"+cmd)
            var response = channel!!.transmit(cmd)
            LogUtils.e("-------response--2----"+response)
            // On 9000 the input becomes the default in defaultCard, in the bus or Mifare slot
            // chosen by isBusOrMifare, and in the ConfigTool cache.
            if(response.endsWith("9000")){
                Constants.defaultCard=inputParam!!
                if(CommonUtils.isBusOrMifare(inputParam)==0){
                    Constants.defaultBusCard=inputParam
                }else{
                    Constants.defaultMifareCard=inputParam
                }
                ConfigTool.cacheNewIssueCard(Constants.defaultCard)
            }else if(response.endsWith("6330")){
                LogUtils.e("6330 need cancel default card")
            }

            responses.add(response)
            channel!!.close()
            responses
        }
    }

    override fun isHandlerBySelf(): Boolean {
        return true
    }
}
