/*
 * Deactivates the card whose AID is passed in, using the command from initCommands.
 * handlerCommandByOwner returns null and isHandlerBySelf returns false, so sending the command is
 * not done here. resultFormat checks the first response and clears Constants.defaultCard on 9000.
 * It leaves defaultBusCard and defaultMifareCard unchanged.
 */
package cn.ixlalor.wallet.omapi.operations.local

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.omapi.common.ValueUtil
import cn.ixlalor.wallet.omapi.operations.BaseApduOperation
import io.reactivex.Observable

/**
 * @use deactivate one card, clearing the default card on success
 *
 * deactivate : 80 f0 01 00 [ 4f [ len value ] ]
 */

class OperationCardDeactivate(instanceId: String): BaseApduOperation<OperationResult>(instanceId){

    override fun initCommands(inputParam: String?): Array<String> {
        return arrayOf<String>(
                "80F00100"+ValueUtil.toLV("4F" + ValueUtil.toLV(inputParam))
        )
    }

    override fun resultFormat(observable: Observable<ArrayList<String>>): Observable<OperationResult> {
        return observable.map {
            val operationResult = OperationResult(aid)
            // Only the first response is examined, and get(0) throws if the list is empty.
            var response = it.get(0)
            if(response.endsWith("9000")){
                Constants.defaultCard = ""
            }
            operationResult.responses = it
            operationResult
        }
    }

    override fun handlerCommandByOwner(inputParam: String?): Observable<ArrayList<String>>? {
        return null
    }

    override fun isHandlerBySelf(): Boolean {
        return false
    }
}
