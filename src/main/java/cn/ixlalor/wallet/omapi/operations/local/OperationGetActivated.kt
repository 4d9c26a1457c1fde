/*
 * Lists the instances on the secure element and finds the activated transit card.
 * handlerCommandByOwner sends a status request on a channel to aid and repeats the follow-up
 * request while the reply ends in 6310, collecting each reply in responses. resultFormat joins the
 * reply data, walks each 61 template, and records supported AIDs in cardList and in the ConfigTool
 * cache. The active non-bank card is written into operationResult.card and the Constants default
 * fields. As side effects it may also set Constants.vfcAmsdCreated and post "addLocalBJCard" on
 * RxBus.
 */
package cn.ixlalor.wallet.omapi.operations.local

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.bean.Card
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.OperationResult
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.omapi.common.CardUtils
import cn.ixlalor.wallet.omapi.common.Tlv
import cn.ixlalor.wallet.omapi.operations.BaseApduOperation
import cn.ixlalor.wallet.utils.CommonUtils
import cn.ixlalor.wallet.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

/**
 * @use get card list and default card activated status
 */

class OperationGetActivated(instanceId: String): BaseApduOperation<OperationResult>(instanceId){
    private val tag = "operationGetActivated"

    /**
     * Gives one first request (P2 02) and one follow-up (P2 03). The self-handled path instead
     * repeats the follow-up as often as 6310 comes back.
     */
    override fun initCommands(inputParam: String?): Array<String> {
        return arrayOf(
                "80F24002024F00",
                "80F24003024F00"
        )
    }

    override fun resultFormat(observable: Observable<ArrayList<String>>): Observable<OperationResult> {
        // Created once, outside map, so every emission of the observable writes into this same
        // result object.
        var operationResult = OperationResult(aid)
        return observable.map {
            val sb = StringBuilder()
            // Each reply ends in a four-hex-digit status word, for example "…9000" or "…6310".
            // Dropping it lets the data of all pages be joined into one string.
            for (r in it) {
                // strip status word
                sb.append(r.substring(0, r.length - 4))
            }
            sb.toString()

        }.map {
            val tlvs = CardUtils.fetchTlvs("61", it)
            var list = ArrayList<String>()
            for(tlv in tlvs){
                var instanceAidTlv: Tlv? = null
                var activedStateTlv: Tlv? = null

                // The A4 and A6 children are left out. A null result skips the template entirely.
                val children = CardUtils.fetchTlvsExclude(tlv.value, "A4", "A6")
                if (children != null) {
                    // 4F and 9F70 both found
                    var hasAidAndState = false
                    // The scan stops at the first child where both 4F and 9F70 have been seen, so
                    // later children of that template are not read.
                    for(child in children){
                        if (child.tag.equals("4F")) {
                            instanceAidTlv = child
                        } else if (child.tag.equals("9F70")) {
                            activedStateTlv = child
                        }
                        if (instanceAidTlv!=null && activedStateTlv!=null){
                            hasAidAndState = true
                            // The support check only decides list membership and the BJ event; the
                            // VFC AMSD check and the activation check below run for any AID that
                            // has a state.
                            if(ResTool.isSupportCard(instanceAidTlv.value)) {
                                LogUtils.d(tag," find instance_id "+instanceAidTlv.value +",activation_status:"+activedStateTlv.value)
                                list.add(instanceAidTlv.value)
                                if(ConfigTool.isBJCard(instanceAidTlv.value)){
                                    RxBus.post("addLocalBJCard")
                                }
                            }
                            if(ResTool.isVFCAmsd(instanceAidTlv.value)){
                                Constants.vfcAmsdCreated = true
                                LogUtils.d(tag, "VFC AMSD ${SeConstants.VFC_AMSD_AID} exist")
                            }
                            break
                        }
                    }
                    if (hasAidAndState) {
                        // Drops the first byte (two hex characters) of the state value and
                        // compares the rest with "01". For example, "0701" gives "01" and counts
                        // as active, while "0700" does not.
                        var stateValue = activedStateTlv!!.value
                        var state = stateValue.substring(2)
                        // If several templates qualify, each one overwrites the defaults, so the
                        // last one wins. When none qualifies, the Constants default fields keep
                        // their earlier values.
                        if (state=="01") {
                            // active
                            if(!CardUtils.isBankCard(instanceAidTlv!!.value)){
                                if(CardUtils.isNoBank(instanceAidTlv.value)){
                                    LogUtils.d(tag,  "add to transit card "+instanceAidTlv.value+" state: "+activedStateTlv.value)
                                    operationResult.card = Card(instanceAidTlv.value, activedStateTlv.value)
                                    Constants.defaultCard = instanceAidTlv.value
                                    if(CommonUtils.isBusOrMifare(instanceAidTlv.value)==0){
                                        Constants.defaultBusCard=instanceAidTlv.value
                                    }else{
                                        Constants.defaultMifareCard=instanceAidTlv.value
                                    }
                                }
                            }
                            continue
                        }
                    } else {
                        LogUtils.d(tag,  "tlv data ignore")
                    }
                }
            }
            // The cached list holds only AIDs that passed isSupportCard, in reply order.
            operationResult.cardList = list
            ConfigTool.cacheLocalCardList(list)
            LogUtils.d(tag,"se中卡片列表: "+list)
            operationResult
        }
    }

    override fun handlerCommandByOwner(inputParam: String?): Observable<ArrayList<String>> {
        return Observable.create(ObservableOnSubscribe<String> {
            it.onNext(aid)
        }).map {
            LogUtils.d("----------selectChannel-----1----------"+it)
            LocalService.getInstance().selectChannel(it)
        }.map{
            var channel = it
            // The first page is requested with P2 02. Every page, including the last non-6310 one,
            // is appended to responses so that resultFormat can join them in order.
            var response = channel.transmit("80F24002024F00")
            responses.add(response)
            // The last four characters are the status word, and 6310 signals that more entries
            // remain.
            while( response.substring(response.length-4).equals("6310")){ //more response
                response = channel.transmit("80F24003024F00")
                responses.add(response)
            }
            channel.close()
            responses
        }
    }

    override fun isHandlerBySelf(): Boolean {
        return true
    }
}
