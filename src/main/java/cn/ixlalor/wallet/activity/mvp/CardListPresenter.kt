/*
 * Drives the card list screen by checking the wallet environment, loading the cloud card list and
 * then merging installed cards with city-card states before refreshing the view. After
 * getRemoteCardList shows the remote instance ids, it calls getInstalledCardList, which refills
 * aids and then calls getVFCInstalledCards. That second call appends opened city cards to the same
 * aids list and fills cardMap, so it must run after aids has been refilled. Environment result
 * codes choose between continuing, a network dialog or an NFC dialog, and every subscription is
 * registered through addSubscription.
 */
package cn.ixlalor.wallet.activity.mvp

import android.content.Intent
import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.activity.CityListActivity
import cn.ixlalor.wallet.activity.IssueCardActivity
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.activity.common.DialogTool
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.api.ApiModel
import cn.ixlalor.wallet.api.beam.HistoryBody
import cn.ixlalor.wallet.api.beam.Order
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.BasePresenter
import cn.ixlalor.wallet.base.RxBus
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.CmSpUtils
import cn.ixlalor.wallet.utils.LogUtils

class CardListPresenter : BasePresenter<CardListContract.View>(), CardListContract.Presenter {
    val tag = CardListPresenter::class.java.simpleName
    /**
     * Shared between both installed-card callbacks: cleared only when a remote response has data,
     * then appended to by getVFCInstalledCards.
     */
    val aids = ArrayList<String>()
    /**
     * Maps a city aid to its open state, with state 2 stored as 4; it is never cleared, so a later
     * response overwrites earlier entries for the same aid.
     */
    val cardMap = LinkedHashMap<String, Int>() //city aid , open

    fun checkWalletEnvAndRequestData() {
        val activity = mRootView as BaseActivity
        // Code 0 continues to the remote card list, 1 shows the network dialog, 3 shows the NFC
        // dialog, and any other code does nothing; an error also shows the NFC dialog.
        val checkWalletEnv = ConfigTool.checkWalletEnv(activity)!!.subscribe({ integer ->
            when (integer) {
                0 -> {
                    //environment checked success
                    getRemoteCardList()
                }
                1 -> {
                    //no network
                    DialogTool.requestNetWorkDialog(activity)
                }
                3 -> {
                    //no nfc function
                    DialogTool.requestNfcEnableDialog(activity)
                }
                else -> {
                }
            }
        }, { DialogTool.requestNfcEnableDialog(activity) })
        addSubscription(checkWalletEnv)
    }

    override fun getInstalledCardList() {
        checkViewAttached()
        val getRemoteInstalledCardsDisposable = ApiModel.getRemoteInstalledCards()!!
                //instanceId数组转化为aid数组
                .subscribe({
                    if (it.resp_data != null) {
                        aids.clear()
                        for (aid in it.resp_data.aids) {
                            // Unsupported aids are only logged; the SHT aid is listed as
                            // SHT_MOC_AID, while the cache still receives the raw aid.
                            if (ResTool.isSupportCard(aid)) {
                                var mocAid = aid
                                if (mocAid == SeConstants.SHT_AID) mocAid = SeConstants.SHT_MOC_AID
                                aids.add(mocAid)
                                ConfigTool.cacheNewIssueCard(aid)
                            } else {
                                LogUtils.d(tag,"暂不支持的卡片aid: $aid")
                            }
                        }

                        // Runs on every non-null response after aids has been refilled, so city
                        // cards are appended to this list rather than replacing it.
                        getVFCInstalledCards()

                        // Checks the raw response aids, not the filtered list, and only while no
                        // app code is known; once getRemoteIssueCardOrder stores one, later
                        // refreshes skip the order query.
                        if (it.resp_data.aids.contains(SeConstants.LNT_2in1_AID) && Constants.lntAppCode.isEmpty()) {
                            getRemoteIssueCardOrder()
                        }

                    } else {
                        // With no data, the view gets a list holding one empty string and an empty
                        // map, and the city-card query is skipped.
                        mRootView?.refreshInstalledCardByRemoteAid(listOf(""), LinkedHashMap())
                    }
                }, {
                    LogUtils.d(tag, "throwable: " + it.localizedMessage)

                })

        addSubscription(getRemoteInstalledCardsDisposable)
    }

    private fun getVFCInstalledCards() {
        val getInstalledCardListStateDisposable = ApiModel.getCardListForVFC().subscribe({
            val cardList = it.cardList
            if (null != cardList && cardList.isNotEmpty()) {
                for (bean in cardList) {
                    val issuerid = bean.issuerid
                    var aid = ConfigTool.getCityAid(issuerid)
                    // For example, open 2 stores 4 and leaves the aid out of aids, while open 1
                    // stores 1, adds the aid and caches it.
                    if (bean.open == 2) {
                        cardMap[aid] = 4
                    } else {
                        cardMap[aid] = bean.open
                    }
                    if (bean.open == 1) {
                        aids.add(aid)
                        ConfigTool.cacheNewIssueCard(aid)
                    }
                }
            }

            val sp = CmSpUtils.getInstance()
            //判断是否需要刷新钱包云服务卡列表
            val changed = sp.installedAllCards.size != aids.size
            //将已开通的城市卡进行本地缓存
            CmSpUtils.getInstance().setInstalledAllCards(aids.toString())
            if (changed) {
                RxBus.post("updateList")
            }

            mRootView?.refreshInstalledCardByRemoteAid(aids, cardMap)
        }, {
            LogUtils.d(tag, "throwable: " + it.localizedMessage)

        })
        addSubscription(getInstalledCardListStateDisposable)
    }


    /**
     * Runs the same environment check; on success, the LNT and LNT 2-in-1 ids open
     * CityListActivity and all other ids open IssueCardActivity, each with the id as the
     * "instanceId" extra.
     */
    override fun toIssueCardPage(instanceId: String) {
        val activity = mRootView as BaseActivity
        val checkWalletEnv = ConfigTool.checkWalletEnv(activity)!!.subscribe({ integer ->
            when (integer) {
                0 -> {
                    //environment checked success
                    if (instanceId.equals(SeConstants.LNT_AID)
                            || instanceId.equals(SeConstants.LNT_2in1_AID)) {
                        val intent = Intent(activity, CityListActivity::class.java)
                        intent.putExtra("instanceId", instanceId)
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent(activity, IssueCardActivity::class.java)
                        intent.putExtra("instanceId", instanceId)
                        activity.startActivity(intent)
                    }
                }
                1 -> {
                    //no network
                    DialogTool.requestNetWorkDialog(activity)
                }
                3 -> {
                    //no nfc function
                    DialogTool.requestNfcEnableDialog(activity)
                }
                else -> {
                }
            }
        }, { DialogTool.requestNfcEnableDialog(activity) })
        addSubscription(checkWalletEnv)
    }

    /**
     * 获取云服务器卡片列表
     */
    fun getRemoteCardList() {
        // On success, the view gets each card's instance_id and the installed-card query follows.
        // On error, the view gets an empty list and the installed-card query is not started.
        val disposable = ApiModel.getRemoteCardList().subscribe({
            val cardIdList = ArrayList<String>()
            for (card in it.card_list) {
                cardIdList.add(card.instance_id)
            }

            //刷新UI
            mRootView?.refreshCardListByRemoteAid(cardIdList)

            //获取可用卡信息
            getInstalledCardList()

        }, {
            val cardIdList = ArrayList<String>()

            //刷新UI
            mRootView?.refreshCardListByRemoteAid(cardIdList)

            LogUtils.e(tag, "throwable: " + it.localizedMessage)
        })
        addSubscription(disposable)
    }

    private fun getRemoteIssueCardOrder() {
        val historyBody = HistoryBody("")
        historyBody.count = "5"
        historyBody.order_category = "normal"
        historyBody.order_type = "3"

        val disposable = ApiModel.getOrderStatus(historyBody)!!
                .subscribe({
                    if (it.resp_data.orders.isNotEmpty()) {
                        // Takes the first order whose app_code is in lnt2in1AppCodes; if none
                        // matches, the callback returns without changing anything.
                        val order: Order = it.resp_data.orders.firstOrNull { t -> t.app_code in SeConstants.lnt2in1AppCodes } ?: return@subscribe
                        // Storing this code stops getInstalledCardList from querying orders again.
                        Constants.lntAppCode = order.app_code
                        //关联的城市码app已开通，刷新列表
                        mRootView?.refreshList()
                    }

                }, {
                    LogUtils.e("throwable: " + it.localizedMessage)
                })

        addSubscription(disposable)
    }
}
