/*
 * Caches the secure element's CPLC, default card instance ID and card list, filled by OmaService
 * calls whose subscriptions are handed to addSubscription. doInit fetches the CPLC only when
 * Constants.cplc is not 84 characters long, then chains into getListFromESE. getListFromESE starts
 * a thread that subscribes to the load and returns the current, possibly still empty, list at
 * once. setDefault activates a card and, on a first response ending in 9000, updates defaultCard,
 * posts an RxBus event and resets the app config.
 */
package cn.ixlalor.wallet.aidl

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.OmaService
import cn.ixlalor.wallet.utils.LogUtils

class CardManagerPresenter : BasePresenter<CardManagerContract.View>(), CardManagerContract.Presenter {

    var cplc = Constants.cplc
    @Volatile var defaultCard = Constants.defaultCard
    @Volatile var cardList: MutableList<String> = mutableListOf()

    fun doInit() {
        if (Constants.cplc.length != 84) {
            val disposable = OmaService.getInstance().getCplc()!!.subscribe({ s ->
                cplc = s
                LogUtils.e("doInit cplc: $cplc")
                getListFromESE()
            }, { LogUtils.e("cplc init fail") })
            addSubscription(disposable)
        }
    }

    fun getListFromESE(): List<String> {
        if (cardList.isNotEmpty()) {
            return cardList
        }

        // Loads the activated card and the card list from the secure element off the calling thread
        Thread {
            val disposable = OmaService.getInstance().getActivatedCard()!!.subscribe({ result ->
                result.card?.let {
                    defaultCard = it.instanceId
                    LogUtils.e("doInit defaultCard: $defaultCard")
                }
                result.cardList?.let {
                    cardList = it
                }
            }, { LogUtils.e("getActivatedCard fail") })
            addSubscription(disposable)
        }.start()
        // This returns before the thread's subscription fills cardList, so a first call yields the
        // empty list; later calls see the loaded list.
        return cardList
    }

    fun setDefault(instanceId: String) {
        val disposable = OmaService.getInstance().activateCard(instanceId)!!.subscribe({ result ->
            if (result.responses!![0].endsWith("9000")) {
                defaultCard = instanceId
                RxBus.post("setDefault$instanceId")
                WalletApplication.resetConfig(instanceId, false)
                LogUtils.e("setDefault: $instanceId")
            }
        }, { LogUtils.d("checkResult false") })
        addSubscription(disposable)
    }
}
