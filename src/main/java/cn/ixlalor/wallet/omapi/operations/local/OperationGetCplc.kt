package cn.ixlalor.wallet.omapi.operations.local

import cn.ixlalor.wallet.omapi.common.CardUtils
import cn.ixlalor.wallet.omapi.operations.BaseApduOperation
import cn.ixlalor.wallet.utils.LogUtils
import io.reactivex.Observable

/**
 * @use read the CPLC of the SE from the ISD (opened with an empty aid)
 *
 * get data : 80 ca 9f 7f 00 -> 9f 7f 2a [ 42 bytes cplc ] 90 00
 *
 * Emits the 84-hex-char CPLC, or "" when the card does not answer with it.
 */

class OperationGetCplc(instanceId: String) : BaseApduOperation<String>(instanceId) {

    override fun initCommands(inputParam: String?): Array<String> {
        return arrayOf("80CA9F7F00")
    }

    override fun resultFormat(observable: Observable<ArrayList<String>>): Observable<String> {
        return observable.map {
            val response = if (it.isEmpty()) "" else it[0]
            LogUtils.d("OperationGetCplc", "response: $response")
            // strip status word, then tag 9F7F and its length
            if (response.endsWith("9000")) {
                CardUtils.fetchTlvFirst("9F7F", response.substring(0, response.length - 4).toUpperCase())?.value ?: ""
            } else {
                ""
            }
        }
    }

    /**
     * Not used: isHandlerBySelf is false, the command runs on the simple path.
     */
    override fun handlerCommandByOwner(inputParam: String?): Observable<ArrayList<String>> {
        return Observable.empty()
    }

    override fun isHandlerBySelf(): Boolean {
        return false
    }
}
