/*
 * Bound service that answers ICardManager binder calls about installed cards and the default card,
 * passing default-card work to CardManagerPresenter. The presenter is attached to the service at
 * construction and detached in onDestroy. onCreate registers the service with the LocalService
 * singleton, and every connect callback runs the presenter's doInit. getCardList walks every
 * supported card id and keeps only cards that exist locally. Mifare access cards are listed from
 * DoorControlManager records, and a default record is created when one is missing; other cards are
 * listed only when their cached status is "2".
 */
package cn.ixlalor.wallet

import android.app.Service
import android.content.Intent
import android.os.IBinder

import cn.ixlalor.wallet.activity.bean.AidlCard
import cn.ixlalor.wallet.activity.bean.AidlList
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager
import cn.ixlalor.wallet.aidl.CardManagerContract
import cn.ixlalor.wallet.aidl.CardManagerPresenter
import cn.ixlalor.wallet.aidl.ICardManager
import cn.ixlalor.wallet.omapi.base.INfcService
import cn.ixlalor.wallet.omapi.base.LocalService
import cn.ixlalor.wallet.utils.LogUtils

class CardManagerService : Service(), INfcService.OnConnectCallBack, CardManagerContract.View {
    /**
     * Although lazy, the presenter is created during construction because init reads it straight
     * away.
     */
    private val mPresenter by lazy { CardManagerPresenter() }

    /**
     * Attaching here, before onCreate, means the view is set before any binder call can reach the
     * presenter.
     */
    init {
        mPresenter.attachView(this)
    }

    var mICardManager: ICardManager.Stub = object : ICardManager.Stub() {
        override fun isEnterMode(): Boolean {
            return WalletApplication.isEnterMode
        }

        override fun getDefault(): String{
            LogUtils.d("CardManagerService", "getDefault", mPresenter.defaultCard)
            return mPresenter.defaultCard
        }

        override fun getCardList(): String {
            val cardList: MutableList<AidlCard> = ArrayList()
            for (instanceId in ResTool.allSupportCard) {
                if (ConfigTool.isLocalCardExist(instanceId)) {
                    if (ResTool.allMifareCard.contains(instanceId)) {
                        // The door record is keyed by the app code derived from the Mifare AID,
                        // not by the instance id.
                        val mDoor =
                            DoorControlManager.queryAccessCardById(ResTool.getAppCodeByMFAid(instanceId))
                        LogUtils.d(mDoor.toString())
                        if (mDoor != null) {
                            cardList.add(
                                AidlCard(
                                    instanceId,
                                    ResTool.getAppCodeByMFAid(instanceId),
                                    mDoor.cardName,
                                    mDoor.coverNo.toInt()
                                )
                            )
                        } else {
                            // With no stored record, the card is reported with the default name
                            // and Constants.defaultCoverNo, which is 22 unless changed.
                            cardList.add(
                                AidlCard(
                                    instanceId,
                                    ResTool.getAppCodeByMFAid(instanceId),
                                    ResTool.getDefaultNameByAppCode(ResTool.getAppCodeByMFAid(instanceId)),
                                    Constants.defaultCoverNo
                                )
                            )
                            // Saving the same defaults means later calls find a record and take
                            // the branch above.
                            DoorControlManager.addAccessCard(
                                ResTool.getAppCodeByMFAid(instanceId),
                                ResTool.getDefaultNameByAppCode(ResTool.getAppCodeByMFAid(instanceId)),
                                Constants.defaultCoverNo.toString(),
                                "1"
                            )
                        }
                        // Skipping the status check below means Mifare cards are listed whatever
                        // their cached status.
                        continue
                    }

                    // Any cached status other than the string "2" leaves a non-Mifare card out of
                    // the list.
                    if (ConfigTool.getCacheCardStatus(instanceId) == "2") {
                        cardList.add(
                            AidlCard(
                                instanceId, ResTool.getAppCodeByInstanceId(
                                    instanceId
                                ), ResTool.getCardNameById(
                                    instanceId, this@CardManagerService
                                )
                            )
                        )
                    }
                }
            }
            LogUtils.d("getCardList : ", AidlList(cardList).toJson())
            // An empty list still serializes, so callers always get JSON, never null.
            return AidlList(cardList).toJson()
        }

        override fun setDefault(instanceId: String) {
            LogUtils.d("setDefault : ", instanceId)
            mPresenter.setDefault(instanceId)
            // The switch event carries the chosen instance id as its value and is sent only if the
            // user has opted in.
            AppTrackerHelper.sendEvent(AppTrackerHelper.switch, instanceId)
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.d("CardManager Service created")
        val localService = LocalService.getInstance()
        localService.setConnectCallBack(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the callback before detaching stops a late connect callback from running doInit
        // on a presenter with no view.
        LocalService.getInstance().removeConnectCallBack(this)
        mPresenter.detachView()
    }


    override fun onConnected(isConnect: Boolean) {
        // isConnect is ignored, so doInit runs on every callback, even when the value is false.
        mPresenter.doInit()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Every bind, whatever its intent, gets the same stub instance.
        return mICardManager
    }

    override fun showError(msg: String?) {
    }


}
